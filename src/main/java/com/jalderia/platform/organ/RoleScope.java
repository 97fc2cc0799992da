/*
 * Entity in table PFROLESCOPE for either a role scope or a catalog of scopes. A catalog groups the
 * scopes whose parentScopeId is its id; other scopes carry a condition that Scopes evaluates for
 * each department through ExpressionDeptFilter. Scopes are found by name within deptId, and
 * orderId sets their order in lists.
 */
package com.jalderia.platform.organ;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 角色范围，用一个部门表达式定义相对于当前部门的一组部门，目录可以包含若干范围
 */
@Entity(table = "PFROLESCOPE", keys = "scopeId")
public class RoleScope
{
    /**
     * Generated on insert; RoleScopeTree uses -1 for its virtual root.
     */
    @Generatable
    private Integer scopeId;

    @ColumnDescription(type = "varchar(100)")
    private String scopeName;

    /**
     * 定义范围的部门
     */
    private Integer deptId;

    /**
     * catalog marks a folder of other scopes: Scopes ignores its condition and unions its
     * children, and RoleScopeTree never lets it be selected.
     */
    private RoleScopeType type;

    /**
     * 所属目录
     */
    private Integer parentScopeId;

    /**
     * 部门表达式，以被判断的部门为对象，baseDept为当前部门，user为当前用户
     */
    @ColumnDescription(type = "varchar(2000)")
    private String condition;

    private Integer orderId;

    public RoleScope()
    {
    }

    public Integer getScopeId()
    {
        return scopeId;
    }

    public void setScopeId(Integer scopeId)
    {
        this.scopeId = scopeId;
    }

    public String getScopeName()
    {
        return scopeName;
    }

    public void setScopeName(String scopeName)
    {
        this.scopeName = scopeName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public RoleScopeType getType()
    {
        return type;
    }

    public void setType(RoleScopeType type)
    {
        this.type = type;
    }

    public Integer getParentScopeId()
    {
        return parentScopeId;
    }

    public void setParentScopeId(Integer parentScopeId)
    {
        this.parentScopeId = parentScopeId;
    }

    public String getCondition()
    {
        return condition;
    }

    public void setCondition(String condition)
    {
        this.condition = condition;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
