/*
 * A row of INUSERFUNCTION that grants one interface function to one interface user. The pair of
 * ids is the key, so a user holds at most one grant per function. InterfaceUserCheck requires such
 * a row and reads its scopeId to compute the department range.
 */
package com.jalderia.in;

import com.jalderia.platform.organ.RoleScope;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 接口用户被授予的接口功能及其数据范围，scopeId为-1表示所有部门，为空表示接口用户自己的部门
 */
@Entity(table = "INUSERFUNCTION", keys = {"userId", "functionId"})
public class InterfaceUserFunction
{
    // Together with functionId, this forms the key of the grant.
    private Integer userId;

    private Integer functionId;

    // The function row is loaded through the FUNCTIONID column and left out of serialized output.
    @NotSerialized
    @ToOne("FUNCTIONID")
    private InterfaceFunction function;

    /**
     * 数据范围
     */
    private Integer scopeId;

    // The scope row is loaded through the SCOPEID column and not serialized. The special values -1
    // and null are handled by InterfaceUserCheck from scopeId alone.
    @NotSerialized
    @ToOne("SCOPEID")
    private RoleScope scope;

    public InterfaceUserFunction()
    {
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getFunctionId()
    {
        return functionId;
    }

    public void setFunctionId(Integer functionId)
    {
        this.functionId = functionId;
    }

    public InterfaceFunction getFunction()
    {
        return function;
    }

    public void setFunction(InterfaceFunction function)
    {
        this.function = function;
    }

    public Integer getScopeId()
    {
        return scopeId;
    }

    public void setScopeId(Integer scopeId)
    {
        this.scopeId = scopeId;
    }

    public RoleScope getScope()
    {
        return scope;
    }

    public void setScope(RoleScope scope)
    {
        this.scope = scope;
    }
}
