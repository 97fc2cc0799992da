/*
 * One role held by a user in one department, stored in PFUSERROLE with all three ids as the key,
 * so the same role in two departments is two rows. User.roles and UserDept.roles load these rows,
 * and UserInfo.hasAuth matches deptId before following role to its grants.
 */
package com.jalderia.platform.organ;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户在一个部门中拥有的角色
 */
@Entity(table = "PFUSERROLE", keys = {"userId", "deptId", "roleId"})
public class UserRole
{
    private Integer userId;

    private Integer deptId;

    private Integer roleId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    // Loaded role; UserInfo treats a null role as granting nothing.
    @NotSerialized
    @ToOne("ROLEID")
    private Role role;

    public UserRole()
    {
    }

    // Key-only constructor; AreaUserCrud passes a null userId for a user not yet stored.
    public UserRole(Integer userId, Integer deptId, Integer roleId)
    {
        this.userId = userId;
        this.deptId = deptId;
        this.roleId = roleId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getRoleId()
    {
        return roleId;
    }

    public void setRoleId(Integer roleId)
    {
        this.roleId = roleId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public Role getRole()
    {
        return role;
    }

    public void setRole(Role role)
    {
        this.role = role;
    }
}
