/*
 * Links a user to a department the user may send documents for, as one ODUSERSENDDEPT row keyed by
 * the pair (userId, sendDeptId), so each pair is stored only once. The user and department objects
 * are loaded from these id columns and marked NotSerialized, so serialized rows carry the two ids
 * only. The class only stores and returns values.
 */
package com.jalderia.ods.exchange;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户可以代为发文的单位
 */
@Entity(table = "ODUSERSENDDEPT", keys = {"userId", "sendDeptId"})
public class UserSendDept
{
    private Integer userId;

    @ToOne("USERID")
    @NotSerialized
    private User user;

    private Integer sendDeptId;

    @ToOne("SENDDEPTID")
    @NotSerialized
    private Dept sendDept;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Integer getSendDeptId()
    {
        return sendDeptId;
    }

    public void setSendDeptId(Integer sendDeptId)
    {
        this.sendDeptId = sendDeptId;
    }

    public Dept getSendDept()
    {
        return sendDept;
    }

    public void setSendDept(Dept sendDept)
    {
        this.sendDept = sendDept;
    }

    // Empty; code that fills an instance through its setters starts here.
    public UserSendDept()
    {
    }

    // Sets both parts of the key; user and sendDept stay null until they are loaded.
    public UserSendDept(Integer userId, Integer sendDeptId)
    {
        this.userId = userId;
        this.sendDeptId = sendDeptId;
    }
}
