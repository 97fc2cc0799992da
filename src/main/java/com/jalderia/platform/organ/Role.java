/*
 * Role entity in table PFROLE, with its app permissions loaded through a one-to-many on ROLEID. A
 * role can also act as a group: getGroupRoles resolves the ids in groupRoleIds through the
 * statically injected OrganDao provider on each call, so the result reflects the database rather
 * than a stored list.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 角色，一个角色拥有若干应用（菜单）的权限，角色组由若干角色组成
 */
@Entity(table = "PFROLE", keys = "roleId")
public class Role
{
    /**
     * Static because the entity is created by the persistence layer rather than by injection;
     * getGroupRoles is its only user here.
     */
    @Inject
    private static Provider<OrganDao> daoProvider;

    /**
     * Generated on insert.
     */
    @Generatable
    private Integer roleId;

    @ColumnDescription(type = "varchar(100)")
    private String roleName;

    private RoleType type;

    /**
     * 定义角色的部门
     */
    private Integer deptId;

    /**
     * 下级部门是否可以使用此角色
     */
    private Boolean inheritable;

    private Integer orderId;

    /**
     * 角色组包含的角色的id，用逗号隔开
     */
    @ColumnDescription(type = "varchar(2000)")
    private String groupRoleIds;

    /**
     * Loaded through the ROLEID column of the role-app table and kept out of serialized output.
     */
    @NotSerialized
    @OneToMany("ROLEID")
    private List<RoleApp> roleApps;

    public Role()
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

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public String getGroupRoleIds()
    {
        return groupRoleIds;
    }

    public void setGroupRoleIds(String groupRoleIds)
    {
        this.groupRoleIds = groupRoleIds;
    }

    /**
     * 角色组包含的角色，按groupRoleIds中的顺序，不存在的角色忽略
     */
    @NotSerialized
    public List<Role> getGroupRoles()
    {
        List<Role> roles = new ArrayList<Role>();
        if (groupRoleIds != null)
        {
            try
            {
                // Example: "3, ,5,8" gives roles 3, 5 and 8 in that order, skipping the blank
                // entry and any id with no stored role.
                for (String id : groupRoleIds.split(","))
                {
                    if (!id.trim().isEmpty())
                    {
                        Role role = daoProvider.get().getRole(Integer.valueOf(id.trim()));
                        if (role != null)
                            roles.add(role);
                    }
                }
            }
            catch (Exception ex)
            {
                // Any failure, including an entry that is not a number, goes to
                // Tools.wrapException.
                Tools.wrapException(ex);
            }
        }

        return roles;
    }

    public List<RoleApp> getRoleApps()
    {
        return roleApps;
    }

    public void setRoleApps(List<RoleApp> roleApps)
    {
        this.roleApps = roleApps;
    }
}
