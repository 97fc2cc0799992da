/*
 * One row of table PFROLEAPP granting a role access to one app; roleId and appId together form the
 * key, so a role holds each app at most once.
 */
package com.jalderia.platform.organ;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 角色拥有权限的应用
 */
@Entity(table = "PFROLEAPP", keys = {"roleId", "appId"})
public class RoleApp
{
    // Role.roleApps loads these rows through this ROLEID column.
    private Integer roleId;

    /**
     * 应用（菜单）的id
     */
    @ColumnDescription(type = "varchar(100)")
    private String appId;

    public RoleApp()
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

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }
}
