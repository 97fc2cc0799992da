/*
 * Names the role whose members the role-member page maintains, taken from the
 * USERROLEMAINTAIN_ROLEID setting into roleId.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.annotation.ConfigValue;

/**
 * 角色权限成员维护的配置，指定维护哪一个角色的成员，值从系统配置参数中读取
 *
 */
public class UserRoleMaintainConfig
{
    /**
     * 要维护成员的角色id，未配置时为null
     */
    @ConfigValue(name = "USERROLEMAINTAIN_ROLEID", defaultValue = "")
    private Integer roleId;

    public UserRoleMaintainConfig()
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
}
