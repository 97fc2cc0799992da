/*
 * Presents departments as receiver groups and as receivers for a receiver picker, and only accepts
 * contexts whose type is "email". getGroups lists the authorized child departments under a parent
 * and marks whether each has authorized children of its own. getReceivers turns a department and
 * its authorized descendants into receivers: departments at level 0 or 1 become receivers, and
 * deeper ones are searched through for more. queryReceivers and queryGroup search departments by
 * keyword. getParentGroupId climbs to the nearest authorized ancestor. Every method takes
 * DeptService from the static injected provider on each call.
 */
package com.jalderia.platform.receiver;

import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.SimpleDeptInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 部门收件人提供者
 */
public class DeptReceiverProvider implements ReceiverProvider
{
    @Inject
    private static Provider<DeptService> serviceProvider;

    @Inject
    private static Provider<OrganDao> daoProvider;

    public List<ReceiverGroup> getGroups(ReceiversLoadContext context, String parentGroupId) throws Exception
    {
        DeptService service = serviceProvider.get();

        Collection<Integer> authDeptIds = context.getAuthDeptIds();

        // A null parentGroupId asks for the top of the authorized tree. Otherwise the group id
        // must be a decimal department id, or new Integer throws NumberFormatException.
        List<SimpleDeptInfo> depts = service.getAuthDeptTree(parentGroupId == null ? null : new Integer(parentGroupId),
                null, authDeptIds);

        List<ReceiverGroup> result = new ArrayList<ReceiverGroup>(depts.size());
        for (SimpleDeptInfo dept : depts)
        {
            Integer deptId = dept.getDeptId();
            String id = deptId.toString();
            // The third argument comes from containsSubAuthDept, so a node is flagged only when it
            // has authorized sub-departments beneath it.
            result.add(new ReceiverGroup(id, dept.getDeptName(),
                    service.containsSubAuthDept(deptId, null, authDeptIds)));
        }

        return result;
    }

    public List<Receiver> getReceivers(ReceiversLoadContext context, String groupId) throws Exception
    {
        // A null group is the root, which holds no receivers itself.
        if (groupId == null)
            return Collections.emptyList();

        DeptService service = serviceProvider.get();

        Collection<Integer> authDeptIds = context.getAuthDeptIds();

        Integer parentDeptId = new Integer(groupId);


        List<Receiver> receivers = new ArrayList<Receiver>();

        //如果部门在授权范围中，把部门本身也加上
        if (authDeptIds == null || authDeptIds.contains(parentDeptId))
        {
            // Even when authorized, the department is added only if toReceiver accepts its level.
            // A null authDeptIds means no restriction.
            DeptInfo dept = service.getDept(parentDeptId);
            Receiver receiver = toReceiver(dept);
            if (receiver != null)
                receivers.add(receiver);
        }

        // A child department that toReceiver rejects is not listed itself; the recursive helper
        // collects receivers from below it instead.
        List<SimpleDeptInfo> depts = service.getAuthDeptTree(parentDeptId, null, authDeptIds);
        for (SimpleDeptInfo dept : depts)
        {
            Receiver receiver = toReceiver(dept);
            if (receiver != null)
            {
                receivers.add(receiver);
            } else
            {
                getReceivers(authDeptIds, dept.getDeptId(), receivers, service);
            }
        }

        return receivers;
    }

    /**
     * 递归加载收件人
     * @param authDeptIds 授权的部门id
     * @param parentDeptId 部门的id
     * @param receivers 收件人的集合
     * @param service 部门服务类
     */
    private void getReceivers(Collection<Integer> authDeptIds, Integer parentDeptId, List<Receiver> receivers, DeptService service) throws Exception
    {
        // Walks depth-first through the authorized tree. The 350 limit is checked after each add
        // and after each recursive call, so once reached every level of the recursion returns.
        List<SimpleDeptInfo> depts = service.getAuthDeptTree(parentDeptId, null, authDeptIds);
        for (SimpleDeptInfo dept : depts)
        {
            Receiver receiver = toReceiver(dept);
            if (receiver != null)
            {
                receivers.add(receiver);
                // Example: at 349 entries one more add makes 350 and this call returns; the
                // caller's check after its recursive call also sees 350 and returns.
                if (receivers.size() >= 350)
                    return;
            } else
            {
                getReceivers(authDeptIds, dept.getDeptId(), receivers, service);
                if (receivers.size() >= 350)
                    return;
            }
        }
    }

    public List<Receiver> queryReceivers(ReceiversLoadContext context, String keyword) throws Exception
    {
        DeptService service = serviceProvider.get();
        // The search is limited to the context's authorized departments. Results whose level is
        // not 0 or 1 are dropped by toReceivers.
        List<? extends DeptInfo> depts = service.searchDept(keyword, context.getAuthDeptIds());
        return toReceivers(depts);
    }

    /**
     * 把 部门转换为 收件人
     * @param depts 部门信息
     * @return 收件人的List
     */
    public static List<Receiver> toReceivers(List<? extends SimpleDeptInfo> depts)
    {
        // Sized to the input, but the result can be shorter because rejected departments are
        // skipped.
        List<Receiver> result = new ArrayList<Receiver>(depts.size());

        for (SimpleDeptInfo dept : depts)
        {
            Receiver receiver = toReceiver(dept);
            if (receiver != null)
            {
                result.add(receiver);
            }
        }

        return result;
    }

    private static Receiver toReceiver(SimpleDeptInfo dept)
    {
        // Only levels 0 and 1 map to a receiver; every other level returns null, which callers
        // skip or descend through.
        if (dept.getLevel() == 0 || dept.getLevel() == 1)
        {
            Receiver receiver = new Receiver();
            receiver.setId("d" + dept.getDeptId());
            // Example: department 42 named Sales gives id "d42" and value "\"Sales\"<d42@local>",
            // a non-editable address-style entry.
            receiver.setValue("\"" + dept.getDeptName() + "\"<d" + dept.getDeptId() + "@local>");
            receiver.setEditable(false);
            receiver.setName(dept.getDeptName());
            receiver.setRemark(dept.allName());

            return receiver;
        } else
        {
            return null;
        }
    }

    public List<String> queryGroup(ReceiversLoadContext context, String keyword) throws Exception
    {
        DeptService service = serviceProvider.get();
        List<? extends DeptInfo> depts = service.searchDept(keyword, context.getAuthDeptIds());
        // Unlike queryReceivers, this keeps every matching department as a group id, whatever its
        // level.
        List<String> result = new ArrayList<String>(depts.size());

        for (DeptInfo dept : depts)
        {
            result.add(dept.getDeptId().toString());
        }

        return result;
    }

    public String getParentGroupId(ReceiversLoadContext context, String groupId) throws Exception
    {
        DeptService service = serviceProvider.get();

        Collection<Integer> authDeptIds = context.getAuthDeptIds();

        // A department with no parent is a top node and has no parent group.
        DeptInfo parentDept = service.getDept(new Integer(groupId)).parentDept();
        if (parentDept == null)
        {
            return null;
        }

        if (authDeptIds == null)
        {
            // With no authorization list, the direct parent is returned.
            return parentDept.getDeptId().toString();
        }

        // Skips unauthorized ancestors. Example: chain 5 → 3 → 1 with authorized {1}: starting
        // from 5, parent 3 is skipped and "1" is returned. If no ancestor is authorized, the
        // result is null.
        while (parentDept != null && !authDeptIds.contains(parentDept.getDeptId()))
        {
            parentDept = parentDept.parentDept();
        }

        return parentDept != null ? parentDept.getDeptId().toString() : null;
    }

    public String getName(ReceiversLoadContext context)
    {
        return "部门";
    }

    public String getId()
    {
        return "dept";
    }

    public boolean isGroup()
    {
        return true;
    }

    public boolean accept(ReceiversLoadContext context) throws Exception
    {
        return "email".equals(context.getType());
    }
}
