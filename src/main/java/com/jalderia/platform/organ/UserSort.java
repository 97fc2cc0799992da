/*
 * One global sort position per user in PFUSERSORT, keyed by userId alone so a user has at most one
 * row; user is the loaded User for that key.
 */
package com.jalderia.platform.organ;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户的全局排序号，用于在部门以外的列表中给用户排序
 */
@Entity(table = "PFUSERSORT", keys = "userId")
public class UserSort
{
    private Integer userId;

    /**
     * Per-department positions are kept separately, in UserDept.orderId.
     */
    private Integer orderId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    public UserSort()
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

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }
}
