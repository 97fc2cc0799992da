/*
 * Records one action taken on a receive record, in ODRECEIVELOG: which receive (receiveId, the
 * ReceiveBase key), which user, what action, when, and an optional reason. logId is generated on
 * insert, while receiveBase and user are loaded from their id columns and marked NotSerialized.
 * userName keeps a stored copy of the name, so a log entry reads without loading the user. The
 * class only stores and returns values.
 */
package com.jalderia.ods.exchange;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 收文的操作日志
 */
@Entity(table = "ODRECEIVELOG", keys = "logId")
public class ReceiveLog
{
    /**
     * Filled by the persistence layer on insert; not shared with any other table.
     */
    @Generatable
    private Long logId;

    /**
     * Points at a ReceiveBase key; the ToOne below loads that record through this column.
     */
    private Long receiveId;

    @ToOne("RECEIVEID")
    @NotSerialized
    private ReceiveBase receiveBase;

    private Integer userId;

    @ToOne("USERID")
    @NotSerialized
    private User user;

    /**
     * A stored copy, so the entry keeps a readable name without the User being loaded.
     */
    private String userName;

    private ReceiveAction action;

    private Date logTime;

    /**
     * 原因，如撤回、退回的原因
     */
    private String reason;

    public Long getLogId()
    {
        return logId;
    }

    public void setLogId(Long logId)
    {
        this.logId = logId;
    }

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public ReceiveBase getReceiveBase()
    {
        return receiveBase;
    }

    public void setReceiveBase(ReceiveBase receiveBase)
    {
        this.receiveBase = receiveBase;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public ReceiveAction getAction()
    {
        return action;
    }

    public void setAction(ReceiveAction action)
    {
        this.action = action;
    }

    public Date getLogTime()
    {
        return logTime;
    }

    public void setLogTime(Date logTime)
    {
        this.logTime = logTime;
    }
}
