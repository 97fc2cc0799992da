/*
 * Evaluates one role scope into the ids of the departments it covers, relative to a base
 * department and an optional business department. getDeptIds walks the scope, recursing through
 * catalogs, and tests the root and every descendant against each non-catalog scope's expression.
 * Ids collect in a LinkedHashSet, so first-seen order is kept and a department matched by
 * overlapping scopes appears once. The result is cached in the instance after the first call.
 */
package com.jalderia.platform.organ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个角色范围在某个部门下的计算结果，即范围中包含的部门。目录类型的范围是其下所有范围的并集
 *
 */
public class Scopes
{
    private final Integer scopeId;

    private final Integer baseDeptId;

    private final Integer businessDeptId;

    private final DeptService service;

    private List<Integer> deptIds;

    /**
     * Without a business department; the expression filter receives null for it.
     */
    public Scopes(Integer scopeId, Integer baseDeptId, DeptService service)
    {
        this(scopeId, baseDeptId, null, service);
    }

    public Scopes(Integer scopeId, Integer baseDeptId, Integer businessDeptId, DeptService service)
    {
        this.scopeId = scopeId;
        this.baseDeptId = baseDeptId;
        this.businessDeptId = businessDeptId;
        this.service = service;
    }

    /**
     * 范围中的部门id，按部门树的顺序，只计算一次
     */
    public List<Integer> getDeptIds() throws Exception
    {
        if (deptIds == null)
        {
            Set<Integer> ids = new LinkedHashSet<Integer>();
            RoleScope scope = service.getDao().getRoleScope(scopeId);
            // An unknown scopeId gives an empty list, which is then cached like any other result.
            if (scope != null)
                addScope(scope, ids, new LinkedHashSet<Integer>());

            deptIds = new ArrayList<Integer>(ids);
        }

        return deptIds;
    }

    /**
     * The visited set guards against a catalog that (indirectly) contains itself.
     */
    private void addScope(RoleScope scope, Collection<Integer> ids, Set<Integer> visited) throws Exception
    {
        if (!visited.add(scope.getScopeId()))
            return;

        if (scope.getType() == RoleScopeType.catalog)
        {
            for (RoleScope child : service.getDao().getSubRoleScopes(scope.getScopeId()))
            {
                addScope(child, ids, visited);
            }
        }
        else
        {
            String condition = scope.getCondition();
            // A missing or blank condition means no filter, so the scope covers every department
            // in the tree.
            ExpressionDeptFilter filter = condition == null || condition.trim().isEmpty() ? null :
                    new ExpressionDeptFilter(condition, baseDeptId, businessDeptId);

            DeptInfo root = service.getRoot();
            if (root != null)
            {
                if (filter == null || filter.accept(root))
                    ids.add(root.getDeptId());

                // Each non-catalog scope scans the whole tree, root first and then in allSubDepts
                // order.
                for (DeptInfo dept : root.allSubDepts())
                {
                    if (filter == null || filter.accept(dept))
                        ids.add(dept.getDeptId());
                }
            }
        }
    }
}
