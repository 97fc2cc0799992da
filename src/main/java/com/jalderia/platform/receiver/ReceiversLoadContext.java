/*
 * Gathers what a ReceiverProvider needs to know about one load request: the receiver type, the
 * current user and department, and an optional set of allowed departments. The same instance is
 * passed to every provider call in a load, and it is a plain mutable bean with no checks.
 */
package com.jalderia.platform.receiver;

import java.util.Collection;

/**
 * 加载收件人时的环境：收件人的类型（如email）、当前用户和部门，以及可选的部门范围
 */
public class ReceiversLoadContext
{
    /**
     * 收件人的类型，如email
     */
    private String type;

    /**
     * Local id of the user doing the selecting.
     */
    private Integer userId;

    /**
     * Local id of the current user's department.
     */
    private Integer deptId;

    /**
     * 可选的部门范围，为null时不限
     */
    private Collection<Integer> authDeptIds;

    public ReceiversLoadContext()
    {
    }

    /**
     * Stores the collection reference as passed, without copying, so later changes made by the
     * caller to that collection are visible here.
     */
    public ReceiversLoadContext(String type, Integer userId, Integer deptId, Collection<Integer> authDeptIds)
    {
        this.type = type;
        this.userId = userId;
        this.deptId = deptId;
        this.authDeptIds = authDeptIds;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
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

    public Collection<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    public void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }
}
