/*
 * Second mapping of table PFROLE that reads only the role's basic columns, without apps or group
 * members; OrganDao.getRoleByName returns it.
 */
package com.jalderia.platform.organ;

import net.cyan.thunwind.annotation.Entity;

/**
 * 角色的简单信息，只读取角色表本身，不加载角色的应用和角色组，用于按名称查找角色
 */
@Entity(table = "PFROLE", keys = "roleId")
public class Role2
{
    /**
     * Same key column as Role's roleId, so both mappings address the same rows.
     */
    private Integer roleId;

    private String roleName;

    private RoleType type;

    private Integer deptId;

    private Boolean inheritable;

    public Role2()
    {
    }

    public Integer getRoleId()
    {
        return roleId;
    }

    public void setRoleId(Integer roleId)
    {
        this.roleId = roleId;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public RoleType getType()
    {
        return type;
    }

    public void setType(RoleType type)
    {
        this.type = type;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Boolean getInheritable()
    {
        return inheritable;
    }

    public void setInheritable(Boolean inheritable)
    {
        this.inheritable = inheritable;
    }
}
