/*
 * Entity mapped to ODSENDNUMBERCHANGELOG and keyed by logId. Each row holds one change: the flow
 * instance it belongs to, the text before and after, when it happened and who made it. The user is
 * reached through the USERID column and is kept out of serialized output.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 发文编号的变更日志
 */
@Entity(table = "ODSENDNUMBERCHANGELOG", keys = "logId")
public class SendNumberChangeLog
{
    @Generatable
    private Long logId;

    private Long instanceId;

    private String beforeUpdate;

    private String afterValue;

    private Date operateTime;

    private Integer userId;

    /**
     * Loaded from the same USERID column as userId, so both point at the same user. It is not
     * serialized, so clients see only userId.
     */
    @ToOne("USERID")
    @NotSerialized
    private User user;

    public Long getLogId()
    {
        return logId;
    }

    public void setLogId(Long logId)
    {
        this.logId = logId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getBeforeUpdate()
    {
        return beforeUpdate;
    }

    public void setBeforeUpdate(String beforeUpdate)
    {
        this.beforeUpdate = beforeUpdate;
    }

    public String getAfterValue()
    {
        return afterValue;
    }

    public void setAfterValue(String afterValue)
    {
        this.afterValue = afterValue;
    }

    public Date getOperateTime()
    {
        return operateTime;
    }

    public void setOperateTime(Date operateTime)
    {
        this.operateTime = operateTime;
    }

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
}
