/*
 * Identity of an acting user in one department, with only userId, userName and deptId as state;
 * everything else is fetched from OrganDao on each call. getDeptId(level), getUuid and getDeptUuid
 * read the user or department record, while hasAuth and getAuthDeptIds walk the user's role rows
 * and use grants to follow group roles down to their application grants. Missing ids or records
 * give null or empty results rather than exceptions.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 一个用户在一个部门中的身份，业务代码用它代表执行操作的用户。用户的其他信息（uuid、权限等）
 * 在用到时从组织机构中读取
 *
 */
public class UserInfo implements Serializable
{
    private static final long serialVersionUID = -6213417340937127735L;

    /**
     * Static, so it is not part of the serialized state; a deserialized instance still reaches the
     * DAO through this shared field.
     */
    @Inject
    private static Provider<OrganDao> daoProvider;

    private Integer userId;

    private String userName;

    private Integer deptId;

    public UserInfo()
    {
    }

    public UserInfo(Integer userId, Integer deptId)
    {
        this.userId = userId;
        this.deptId = deptId;
    }

    public UserInfo(Integer userId, String userName, Integer deptId)
    {
        this.userId = userId;
        this.userName = userName;
        this.deptId = deptId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * The name is read from the user record when it was not given; a failed read is logged and
     * gives null.
     */
    public String getUserName()
    {
        // The name read is cached in the field, so later calls skip the DAO; a read that yields
        // null is tried again on the next call.
        if (userName == null && userId != null)
        {
            try
            {
                userName = getOrganDao().getUserName(userId);
            }
            catch (Exception ex)
            {
                Tools.log(ex);
            }
        }

        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * 当前部门的级别为level的最近的上级部门（包括当前部门）的id，没有这样的上级部门时为当前部门的id
     *
     * @param level 部门级别
     * @return 部门id
     * @throws Exception 读取部门时的异常
     */
    public Integer getDeptId(int level) throws Exception
    {
        if (deptId == null)
            return null;

        // Example: the current department is a level-3 unit under a level-1 bureau, so
        // getDeptId(1) gives the bureau's id; a level with no such ancestor, or a department
        // missing from the DAO, gives deptId itself.
        Dept dept = getOrganDao().getDept(deptId);
        Dept parent = dept == null ? null : dept.getParentDept(level);

        return parent == null ? deptId : parent.getDeptId();
    }

    protected OrganDao getOrganDao()
    {
        return daoProvider.get();
    }

    /**
     * 用户在外部机构接口中的标识
     */
    public String getUuid() throws Exception
    {
        if (userId == null)
            return null;

        User user = getOrganDao().getUser(userId);
        return user == null ? null : user.getUuid();
    }

    /**
     * 当前部门在外部机构接口中的标识
     */
    public String getDeptUuid() throws Exception
    {
        if (deptId == null)
            return null;

        Dept dept = getOrganDao().getDept(deptId);
        return dept == null ? null : dept.getUuid();
    }

    /**
     * 用户是否拥有一个应用的权限
     *
     * @param appId  应用（菜单）id
     * @param deptId 在哪个部门中的权限，为null时为当前部门，当前部门也为null时为任何部门
     * @return 是否有权限
     * @throws Exception 读取角色时的异常
     */
    public boolean hasAuth(String appId, Integer deptId) throws Exception
    {
        // The argument wins over the current department; only when both are null does a role held
        // in any department count.
        Integer authDeptId = deptId == null ? this.deptId : deptId;
        for (UserRole userRole : getUserRoles())
        {
            // A fresh visited set for each role row, so one row's walk through groups does not
            // block the same roles when the next row is checked.
            if ((authDeptId == null || authDeptId.equals(userRole.getDeptId())) &&
                    grants(userRole.getRole(), appId, new HashSet<Integer>()))
                return true;
        }

        return false;
    }

    /**
     * 用户通过一个应用的权限所管辖的部门：拥有这个应用权限的角色所在的部门及其所有下级部门
     *
     * @param appId 应用（菜单）id
     * @return 部门id，没有权限时为空列表
     * @throws Exception 读取角色时的异常
     */
    public Collection<Integer> getAuthDeptIds(String appId) throws Exception
    {
        Set<Integer> deptIds = new LinkedHashSet<Integer>();
        for (UserRole userRole : getUserRoles())
        {
            // Rows whose department is already collected, directly or as a sub-department of an
            // earlier grant, are skipped before their role is checked; e.g. if dept 1's
            // allSubDeptIds are [1, 2, 3], a later row in dept 2 adds nothing. The LinkedHashSet
            // keeps first-seen order and drops repeats.
            if (!deptIds.contains(userRole.getDeptId()) && grants(userRole.getRole(), appId, new HashSet<Integer>()))
            {
                Dept dept = getOrganDao().getDept(userRole.getDeptId());
                if (dept != null)
                    deptIds.addAll(dept.allSubDeptIds());
            }
        }

        // Copied into a list, so a user with no matching grant gets an empty list, never null.
        return new ArrayList<Integer>(deptIds);
    }

    private List<UserRole> getUserRoles() throws Exception
    {
        if (userId == null)
            return new ArrayList<UserRole>();

        User user = getOrganDao().getUser(userId);
        if (user == null || user.getRoles() == null)
            return new ArrayList<UserRole>();

        // This is the user's own relation list as returned by getRoles, not a copy.
        return user.getRoles();
    }

    /**
     * A group role grants what any of its member roles grants; the visited set stops a group that
     * contains itself.
     */
    private static boolean grants(Role role, String appId, Set<Integer> visited)
    {
        // visited.add is false for a role already seen in this walk, which ends cycles and also
        // skips a role reached a second time through another group.
        if (role == null || !visited.add(role.getRoleId()))
            return false;

        // A group role's own roleApps are not consulted; only its member roles decide.
        if (role.getType() == RoleType.group)
        {
            if (role.getGroupRoles() != null)
            {
                for (Role groupRole : role.getGroupRoles())
                {
                    if (grants(groupRole, appId, visited))
                        return true;
                }
            }

            return false;
        }

        if (role.getRoleApps() != null)
        {
            for (RoleApp roleApp : role.getRoleApps())
            {
                // Compared as appId.equals(...), so a roleApp with a null appId never matches.
                if (appId.equals(roleApp.getAppId()))
                    return true;
            }
        }

        return false;
    }
}
