/*
 * Offers department groups as receiver groups and turns a chosen group into its member departments
 * as receivers. getDeptGroups walks from the context's department up through each ancestor and
 * gathers the groups the DAO returns for that department and the context user. It skips
 * departments outside the context's authorized set. getGroups, queryGroup and getReceivers all
 * build on that list or on group ids taken from it. The DAO and department service are fetched
 * from static injected providers on each call.
 */
package com.jalderia.platform.group;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.receiver.DeptReceiverProvider;
import com.jalderia.platform.receiver.Receiver;
import com.jalderia.platform.receiver.ReceiverGroup;
import com.jalderia.platform.receiver.ReceiverProvider;
import com.jalderia.platform.receiver.ReceiversLoadContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 部门组的接收人提供者
 */
public class DeptGroupReceiverProvider implements ReceiverProvider
{
    /**
     * Static injected providers; get() is called on each use rather than caching the result.
     */
    @Inject
    private static Provider<GroupDao> daoProvider;

    @Inject
    private static Provider<DeptService> deptServiceProvider;

    /**
     * Nearest department first: for dept 5 under 3 under 1 the list holds the groups of 5, then 3,
     * then 1. A null authDeptIds means no restriction. If getDept returns null the loop never runs
     * and the list is empty.
     */
    private List<DeptGroup> getDeptGroups(ReceiversLoadContext context) throws Exception
    {
        GroupDao dao = daoProvider.get();
        List<DeptGroup> userGroups = new ArrayList<DeptGroup>();

        DeptService service = deptServiceProvider.get();

        DeptInfo dept = service.getDept(context.getDeptId());
        Collection<Integer> authDeptIds = context.getAuthDeptIds();
        
        while(dept!=null)
        {
            if(authDeptIds == null || authDeptIds.contains(dept.getDeptId()))
                userGroups.addAll(dao.getDeptGroupsByDept(dept.getDeptId(), context.getUserId()));
            dept = dept.parentDept();
        }

        return userGroups;
    }

    public List<ReceiverGroup> getGroups(ReceiversLoadContext context, String parentGroupId) throws Exception
    {
        // Groups are only offered at the top level, so any non-null parent id gets null.
        if(parentGroupId == null)
        {
            List<DeptGroup> deptGroups = getDeptGroups(context);
            List<ReceiverGroup> receiverGroups = new ArrayList<ReceiverGroup>(deptGroups.size());
            for (DeptGroup deptGroup : deptGroups)
            {
                // The id goes out as a string, and getReceivers parses it back with new Integer.
                receiverGroups.add(new ReceiverGroup(deptGroup.getGroupId().toString(), deptGroup.getGroupName(), false));
            }

            return receiverGroups;
        }
        else
            return null;
    }

    public List<Receiver> getReceivers(ReceiversLoadContext context, String groupId) throws Exception
    {
        // Null and "0" yield null. Any other id must be numeric or the Integer constructor throws
        // NumberFormatException.
        if(groupId != null && !"0".equals(groupId))
        {
            DeptGroup group = daoProvider.get().getDeptGroup(new Integer(groupId));
            return DeptReceiverProvider.toReceivers(group.getDepts());
        }
        else
            return null;
    }

    public List<Receiver> queryReceivers(ReceiversLoadContext context, String text) throws Exception
    {
        return null;
    }

    public List<String> queryGroup(ReceiversLoadContext context, String text) throws Exception
    {
        // Uses the same ancestor walk as getGroups and returns matching group ids as strings, in
        // that order.
        List<DeptGroup> groups = getDeptGroups(context);
        List<String> result = new ArrayList<String>(groups.size());
        for (DeptGroup group : groups)
        {
            if(Tools.matchText(group.getGroupName(), text))
                result.add(group.getGroupId().toString());
        }

        return result;
    }

    public String getParentGroupId(ReceiversLoadContext context, String groupId) throws Exception
    {
        return null;
    }

    public String getName(ReceiversLoadContext context)
    {
        return "部门组";
    }

    public String getId()
    {
        return "deptgroup";
    }

    public boolean isGroup()
    {
        return true;
    }

    public boolean accept(ReceiversLoadContext context)throws Exception
    {
        // Offered for every context type except "stationId".
        return !"stationId".equals(context.getType());
    }
}
