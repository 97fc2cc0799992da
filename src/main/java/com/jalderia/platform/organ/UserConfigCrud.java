/*
 * Base for pages that list users by department. The selected deptId, the all flag and the
 * authority set injected through @AuthDeptIds are turned by getQueryDeptIds into a list of
 * department ids, and getCondition turns that list into a clause on the user alias.
 * setDefaultDeptId fills the selection only when none is set, trying the online user's department
 * before the first authorized top department. Subclasses build on getCondition when they override
 * getComplexCondition.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.nest.annotation.Inject;

/**
 * 按部门查询用户的基础页面，左边是分权部门树，右边是选中部门的用户。all为true时包括选中部门的
 * 所有下级部门的用户；没有选中部门时查询所有有权限的部门的用户。查询的别名为user
 *
 */
public abstract class UserConfigCrud extends BaseQueryCrud<User, Integer>
{
    @Inject
    protected UserOnlineInfo userOnlineInfo;

    @Inject
    protected DeptService deptService;

    protected AuthDeptTreeModel deptTree;

    /**
     * 有权限的部门，为null时不限
     */
    protected Collection<Integer> authDeptIds;

    private Integer deptId;

    /**
     * 是否包括下级部门的用户
     */
    private boolean all;

    /**
     * 姓名，模糊匹配
     */
    @Like("userName")
    private String userName;

    public UserConfigCrud()
    {
    }

    @NotSerialized
    public Collection<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    @AuthDeptIds
    protected void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }

    @NotCondition
    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    @NotCondition
    public boolean isAll()
    {
        return all;
    }

    public void setAll(boolean all)
    {
        this.all = all;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getAlias()
    {
        return "user";
    }

    /**
     * 没有选中部门时，默认选中当前用户的部门（有权限时），否则选中第一个有权限的顶层部门
     */
    public void setDefaultDeptId() throws Exception
    {
        if (deptId != null)
            return;

        // With no online-user info the user's own department is not tried, and the first
        // authorized top-level department is used instead.
        Integer userDeptId = userOnlineInfo == null ? null : userOnlineInfo.getDeptId();
        if (userDeptId != null && (authDeptIds == null || authDeptIds.contains(userDeptId)))
        {
            deptId = userDeptId;
        }
        else
        {
            // When the tree has no top departments, deptId stays null and getQueryDeptIds falls
            // back to all authorized departments.
            List<SimpleDeptInfo> tops = deptService.getAuthDeptTree(null, null, authDeptIds);
            if (!tops.isEmpty())
                deptId = tops.get(0).getDeptId();
        }
    }

    /**
     * 要查询的部门：选中的部门（all时加上其下级部门），限于有权限的部门；没有选中部门时为有权限的
     * 部门，不限时为null
     */
    @NotCondition
    public Collection<Integer> getQueryDeptIds() throws Exception
    {
        // No selection: the authority set itself is returned, which may be null to mean no
        // department limit.
        if (deptId == null)
            return authDeptIds;

        List<Integer> deptIds;
        if (all)
        {
            DeptInfo dept = deptService.getDept(deptId);
            // An unknown selected department gives an empty list, so getCondition then matches no
            // user.
            deptIds = dept == null ? new ArrayList<Integer>() : dept.allSubDeptIds();
        }
        else
        {
            deptIds = new ArrayList<Integer>();
            deptIds.add(deptId);
        }

        // Example: all is set, allSubDeptIds of the selection gives [5, 6, 7] and authDeptIds is
        // {6, 9}, so the result is [6]. Without all, selection 5 under the same authority leaves
        // an empty list.
        if (authDeptIds != null)
            deptIds.retainAll(authDeptIds);

        return deptIds;
    }

    /**
     * 部门条件，子类可以在其上加上其他条件
     */
    protected String getCondition() throws Exception
    {
        Collection<Integer> queryDeptIds = getQueryDeptIds();
        // The always-true clause keeps the condition valid when there is no department limit.
        if (queryDeptIds == null)
            return "1=1";

        // An empty range (e.g. a selected department outside the authority) matches no user.
        if (queryDeptIds.isEmpty())
            return "1=0";

        // At this point the list is non-null and non-empty; a user matches when any one of their
        // departments is in it.
        return "exists d in user.depts : d.deptId in :queryDeptIds";
    }

    protected String getComplexCondition() throws Exception
    {
        return getCondition();
    }
}
