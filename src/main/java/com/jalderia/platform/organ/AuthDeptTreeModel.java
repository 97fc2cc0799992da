/*
 * Builds the department tree a user may pick from. It combines authorised ids, read once from the
 * request through AuthDeptIdsHolder unless set, with an optional DeptInfo filter. getChildren0 has
 * two modes: full mode walks the DeptService tree and keeps a child if it or any descendant passes
 * isAuth; otherwise it asks the service for the authorised tree below the parent and reshapes
 * filter misses in addChildren. isSelectable applies the same test as isAuth, so path departments
 * shown in full mode are visible but cannot be chosen.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.Filter;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 分权部门树，只显示当前用户有权限的部门。树的根是一个不显示的虚拟节点（id为-1），其下是有权限的
 * 顶层部门。full为true时显示从根部门到有权限的部门的完整路径，路径上没有权限的部门不能选择
 *
 */
public class AuthDeptTreeModel extends DeptTreeModel
{
    private static final long serialVersionUID = -4087745938051622651L;

    /**
     * 虚拟根节点的id
     */
    protected static final Integer VIRTUAL_ROOT_ID = -1;

    /**
     * The invisible root above the top authorised departments.
     */
    private static final SimpleDeptInfo ROOT = new SimpleDeptInfo()
    {
        private static final long serialVersionUID = 5120365263154470811L;

        public Integer getDeptId()
        {
            return VIRTUAL_ROOT_ID;
        }

        public String getDeptName()
        {
            return "";
        }

        public int getLevel()
        {
            return -1;
        }

        public Integer getParentDeptId()
        {
            return null;
        }

        public String getDeptCode()
        {
            return null;
        }

        public String getOrgCode()
        {
            return null;
        }

        public SimpleDeptInfo parentDept()
        {
            return null;
        }

        public SimpleDeptInfo getParentDept(int level)
        {
            return null;
        }

        public List<String> getAllNameList(int level)
        {
            return Collections.emptyList();
        }

        public String getAllName(int level)
        {
            return "";
        }

        public List<String> allNameList()
        {
            return Collections.emptyList();
        }

        public String allName()
        {
            return "";
        }

        public Integer valueOf()
        {
            return VIRTUAL_ROOT_ID;
        }
    };

    /**
     * Carries the authorised departments of the current request, filled in by the container from
     * the {@link AuthDeptIds} annotation.
     */
    public static class AuthDeptIdsHolder
    {
        @AuthDeptIds
        private Collection<Integer> authDeptIds;

        public Collection<Integer> getAuthDeptIds()
        {
            return authDeptIds;
        }
    }

    @Inject
    protected static Provider<HttpServletRequest> requestProvider;

    /**
     * 有权限的部门，为null时不限
     */
    private Collection<Integer> authDeptIds;

    /**
     * Whether authDeptIds was given by the owner of the tree; otherwise it is read from the
     * current request on first use.
     */
    private boolean authDeptIdsGiven;

    /**
     * Optional; null accepts every department. It is applied both when listing children and in
     * isSelectable.
     */
    private Filter<DeptInfo> filter;

    /**
     * 不符合过滤条件的部门是否加载其下级部门，为false时不符合条件的部门连同其下级都不显示
     */
    private boolean loadDescendantWithMismatchFilter;

    /**
     * When true, getChildren0 walks the whole department tree through DeptService instead of
     * asking the service for the authorised tree.
     */
    private boolean full;

    public AuthDeptTreeModel()
    {
    }

    public Collection<Integer> getAuthDeptIds()
    {
        // Once the flag is set, later calls reuse the cached value, null included, and null means
        // every department counts as authorised.
        if (!authDeptIdsGiven)
        {
            try
            {
                authDeptIds = Tools.getBean(AuthDeptIdsHolder.class).getAuthDeptIds();
            }
            catch (Exception ex)
            {
                Tools.wrapException(ex);
            }
            authDeptIdsGiven = true;
        }

        return authDeptIds;
    }

    public void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
        // Setting null here also counts as given, so the request is never consulted and no
        // restriction applies.
        authDeptIdsGiven = true;
    }

    public Filter<DeptInfo> getFilter()
    {
        return filter;
    }

    public void setFilter(Filter<DeptInfo> filter)
    {
        this.filter = filter;
    }

    public boolean isLoadDescendantWithMismatchFilter()
    {
        return loadDescendantWithMismatchFilter;
    }

    public void setLoadDescendantWithMismatchFilter(boolean loadDescendantWithMismatchFilter)
    {
        this.loadDescendantWithMismatchFilter = loadDescendantWithMismatchFilter;
    }

    public boolean isFull()
    {
        return full;
    }

    public void setFull(boolean full)
    {
        this.full = full;
    }

    public SimpleDeptInfo getRoot() throws Exception
    {
        return ROOT;
    }

    public Boolean isRootVisible()
    {
        // Hiding the virtual root makes its children appear as the top level of the tree.
        return false;
    }

    public SimpleDeptInfo getNode(String id) throws Exception
    {
        // The id -1 has no department record, so it is answered here before the lookup in
        // DeptTreeModel.
        if (VIRTUAL_ROOT_ID.toString().equals(id))
            return ROOT;

        return super.getNode(id);
    }

    /**
     * Only authorised departments that pass the filter can be selected; the departments shown on
     * the path to them in full mode cannot.
     */
    public boolean isSelectable(SimpleDeptInfo dept) throws Exception
    {
        // The filter takes a DeptInfo, so the virtual root and nodes of any other type are never
        // selectable.
        if (dept == ROOT || !(dept instanceof DeptInfo))
            return false;

        Collection<Integer> authDeptIds = getAuthDeptIds();

        return (authDeptIds == null || authDeptIds.contains(dept.getDeptId())) &&
                (filter == null || filter.accept((DeptInfo) dept));
    }

    protected List<SimpleDeptInfo> getChildren0(Integer parent) throws Exception
    {
        DeptService service = getService();
        Collection<Integer> authDeptIds = getAuthDeptIds();

        // A child is kept if it is authorised or has an authorised descendant. containsAuth may
        // search a child's whole subtree, so the cost grows with the subtree size.
        if (full)
        {
            List<SimpleDeptInfo> children = new ArrayList<SimpleDeptInfo>();
            if (VIRTUAL_ROOT_ID.equals(parent))
            {
                // Under the virtual root, the only candidate is the service's root department.
                DeptInfo root = service.getRoot();
                if (root != null && (isAuth(root, authDeptIds) || containsAuth(root, authDeptIds)))
                    children.add(root);
            }
            else
            {
                DeptInfo dept = service.getDept(parent);
                if (dept != null)
                {
                    for (DeptInfo subDept : dept.subDepts())
                    {
                        if (isAuth(subDept, authDeptIds) || containsAuth(subDept, authDeptIds))
                            children.add(subDept);
                    }
                }
            }

            return children;
        }

        List<SimpleDeptInfo> children = new ArrayList<SimpleDeptInfo>();
        // The virtual root is turned into null so the service returns the top authorised
        // departments.
        addChildren(service.getAuthDeptTree(VIRTUAL_ROOT_ID.equals(parent) ? null : parent, null, authDeptIds),
                authDeptIds, children);

        return children;
    }

    /**
     * A department that fails the filter is either dropped with its descendants or replaced by
     * its own matching authorised descendants, as loadDescendantWithMismatchFilter says.
     */
    private void addChildren(List<SimpleDeptInfo> depts, Collection<Integer> authDeptIds,
                             List<SimpleDeptInfo> children) throws Exception
    {
        for (SimpleDeptInfo dept : depts)
        {
            // For example, the filter rejects department 10, whose authorised children are 11 and
            // 12. With loadDescendantWithMismatchFilter true, 11 and 12 are tested in 10's place
            // and join the same flat list. With false, none of the three appears.
            if (filter == null || filter.accept((DeptInfo) dept))
                children.add(dept);
            else if (loadDescendantWithMismatchFilter)
                addChildren(getService().getAuthDeptTree(dept.getDeptId(), null, authDeptIds), authDeptIds, children);
        }
    }

    private boolean isAuth(DeptInfo dept, Collection<Integer> authDeptIds) throws Exception
    {
        // A null id collection means any department is authorised; a null filter accepts all.
        return (authDeptIds == null || authDeptIds.contains(dept.getDeptId())) &&
                (filter == null || filter.accept(dept));
    }

    private boolean containsAuth(DeptInfo dept, Collection<Integer> authDeptIds) throws Exception
    {
        // Depth-first search that returns at the first authorised descendant; a department without
        // children gives false.
        for (DeptInfo subDept : dept.subDepts())
        {
            if (isAuth(subDept, authDeptIds) || containsAuth(subDept, authDeptIds))
                return true;
        }

        return false;
    }
}
