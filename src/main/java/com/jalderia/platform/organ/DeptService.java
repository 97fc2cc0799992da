/*
 * Serves department lookups by id, cached department names, the authorised subtree views and
 * role-scope resolution, all on top of the injected OrganDao. getDeptName keeps a name cache that
 * is emptied whenever the stamp from Dept.getUpdated differs from the one it was filled under. The
 * authorised-tree methods walk subDepts recursively and share isAuthDept, so an id outside the
 * authorised set and a department rejected by the filter are skipped alike. Role scopes are looked
 * up from a department upward through its ancestors and then handed to Scopes for evaluation.
 */
package com.jalderia.platform.organ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.commons.util.Filter;
import net.cyan.nest.annotation.Inject;

/**
 * 部门服务，访问部门树、分权部门树和角色范围。根部门的id为1
 *
 * The authorised tree is the department tree reduced to the authorised departments: the parent of
 * an authorised department in it is its nearest authorised ancestor. A null collection of
 * authorised ids means every department is authorised.
 */
public class DeptService
{
    /**
     * 根部门的id
     */
    private static final Integer ROOT_ID = 1;

    @Inject
    private OrganDao dao;

    /**
     * Department names by id, dropped whenever Dept.setUpdated marks the tree as changed.
     */
    private final Map<Integer, String> deptNames = new ConcurrentHashMap<Integer, String>();

    /**
     * Stamp from Dept.getUpdated that the entries in deptNames belong to; volatile so a thread
     * that sees a new stamp clears the cache for all.
     */
    private volatile long namesLoaded;

    public DeptService()
    {
    }

    public OrganDao getDao()
    {
        return dao;
    }

    public Dept getDept(Integer deptId) throws Exception
    {
        if (deptId == null)
            return null;

        return dao.getDept(deptId);
    }

    public Dept getRoot() throws Exception
    {
        return getDept(ROOT_ID);
    }

    /**
     * 部门名称，部门不存在时返回null
     */
    public String getDeptName(Integer deptId) throws Exception
    {
        if (deptId == null)
            return null;

        // Stamps are compared before the cache is read: a changed stamp means any cached name may
        // be stale, so the map is emptied and the new stamp recorded.
        long updated = Dept.getUpdated();
        if (namesLoaded != updated)
        {
            deptNames.clear();
            namesLoaded = updated;
        }

        String name = deptNames.get(deptId);
        if (name == null)
        {
            DeptInfo dept = getDept(deptId);
            if (dept == null)
                return null;

            name = dept.getDeptName();
            // A null name is not cached, so a department without a name is read from the DAO on
            // every call.
            if (name != null)
                deptNames.put(deptId, name);
        }

        return name;
    }

    /**
     * 分权部门树中一个部门的下级部门
     *
     * @param parentDeptId 上级部门，为null时返回分权部门树的顶层部门
     * @param filter       部门过滤器，不符合的部门像未授权的部门一样跳过，为null时不过滤
     * @param authDeptIds  授权的部门，为null时不限
     * @return 下级部门列表
     * @throws Exception 读取部门时的异常
     */
    public List<SimpleDeptInfo> getAuthDeptTree(Integer parentDeptId, Filter<DeptInfo> filter,
                                                Collection<Integer> authDeptIds) throws Exception
    {
        List<SimpleDeptInfo> result = new ArrayList<SimpleDeptInfo>();

        if (parentDeptId == null)
        {
            DeptInfo root = getRoot();
            if (root != null)
            {
                // An authorised root is returned alone, because it already covers the whole tree;
                // otherwise its nearest authorised descendants form the top level. E.g. root 1
                // unauthorised, with children 2 (authorised) and 3 (unauthorised, with authorised
                // child 5), gives [2, 5].
                if (isAuthDept(root, filter, authDeptIds))
                    result.add(root);
                else
                    addAuthSubDepts(root, filter, authDeptIds, result);
            }
        }
        else
        {
            // An unknown parent id yields an empty list.
            DeptInfo parent = getDept(parentDeptId);
            if (parent != null)
                addAuthSubDepts(parent, filter, authDeptIds, result);
        }

        return result;
    }

    /**
     * 一个部门在分权部门树中是否有下级部门
     */
    public boolean containsSubAuthDept(Integer deptId, Filter<DeptInfo> filter, Collection<Integer> authDeptIds)
            throws Exception
    {
        DeptInfo dept = getDept(deptId);
        return dept != null && containsAuthDept(dept, filter, authDeptIds);
    }

    /**
     * Depth-first search that stops at the first descendant passing isAuthDept; the department
     * itself is never tested.
     */
    private boolean containsAuthDept(DeptInfo dept, Filter<DeptInfo> filter, Collection<Integer> authDeptIds)
            throws Exception
    {
        for (DeptInfo subDept : dept.subDepts())
        {
            if (isAuthDept(subDept, filter, authDeptIds) || containsAuthDept(subDept, filter, authDeptIds))
                return true;
        }

        return false;
    }

    /**
     * An authorised child is added without looking below it, since its descendants sit under it in
     * the authorised tree; an unauthorised child is replaced by its authorised descendants, in
     * subDepts order.
     */
    private void addAuthSubDepts(DeptInfo dept, Filter<DeptInfo> filter, Collection<Integer> authDeptIds,
                                 List<SimpleDeptInfo> result) throws Exception
    {
        for (DeptInfo subDept : dept.subDepts())
        {
            if (isAuthDept(subDept, filter, authDeptIds))
                result.add(subDept);
            else
                addAuthSubDepts(subDept, filter, authDeptIds, result);
        }
    }

    private static boolean isAuthDept(DeptInfo dept, Filter<DeptInfo> filter, Collection<Integer> authDeptIds)
            throws Exception
    {
        // Because of the short-circuit, the filter is only consulted for departments whose id is
        // authorised.
        return (authDeptIds == null || authDeptIds.contains(dept.getDeptId())) &&
                (filter == null || filter.accept(dept));
    }

    /**
     * 按名称查找授权范围内的部门，名称包含关键字的部门都返回，按部门树的顺序
     */
    public List<DeptInfo> searchDept(String keyword, Collection<Integer> authDeptIds) throws Exception
    {
        // A blank keyword returns an immutable empty list rather than matching every department.
        if (keyword == null || keyword.trim().isEmpty())
            return Collections.emptyList();

        List<DeptInfo> result = new ArrayList<DeptInfo>();
        // The trimmed keyword is wrapped in % so it matches anywhere in the name; the DAO query
        // orders by tree position, and Integer.MAX_VALUE lifts its row limit.
        for (Dept dept : dao.queryAllDeptsByName("%" + keyword.trim() + "%", Integer.MAX_VALUE))
        {
            if (authDeptIds == null || authDeptIds.contains(dept.getDeptId()))
                result.add(dept);
        }

        return result;
    }

    /**
     * 按名称查找角色范围，先找部门自己定义的，再逐级找上级部门定义的
     *
     * @param deptId    部门id
     * @param scopeName 范围名称
     * @return 角色范围，找不到时返回null
     * @throws Exception 读取时的异常
     */
    public RoleScope getRoleScopeByName(Integer deptId, String scopeName) throws Exception
    {
        DeptInfo dept = getDept(deptId);
        // With no department there are no ancestors to walk, so only scopes defined directly under
        // that id are tried.
        if (dept == null)
            return dao.getRoleScopeByName(deptId, scopeName);

        // Ids are tried in the order allParentDeptIds returns them and the first scope found wins,
        // so a nearer department's scope hides a same-named one defined higher up.
        for (Integer id : dept.allParentDeptIds())
        {
            RoleScope scope = dao.getRoleScopeByName(id, scopeName);
            if (scope != null)
                return scope;
        }

        return null;
    }

    /**
     * 按名称找到角色范围，并计算出范围中的部门
     *
     * @param scopeName  范围名称，在businessDeptId及其上级部门中查找
     * @param businessDeptId 业务所属的部门
     * @param baseDeptId 计算范围时的当前部门
     * @return 部门id，找不到范围时返回null
     * @throws Exception 计算时的异常
     */
    public Collection<Integer> getDeptIdsByScopeName(String scopeName, Integer businessDeptId, Integer baseDeptId)
            throws Exception
    {
        RoleScope scope = getRoleScopeByName(businessDeptId, scopeName);
        if (scope == null)
            return null;

        // The scope is found from the business department but evaluated relative to baseDeptId,
        // with businessDeptId passed along to the expression filter.
        return new Scopes(scope.getScopeId(), baseDeptId, businessDeptId, this).getDeptIds();
    }
}
