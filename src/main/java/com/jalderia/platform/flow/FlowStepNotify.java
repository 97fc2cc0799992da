/*
 * Persistent reminder (催办) sent on a flow instance: the sender, the message, when it was sent, and
 * the recipients as one text value. Rows share a groupId, and the composite index on group and
 * user serves FlowStepNotifyDao's count and latest-time queries, while instanceId has its own
 * index. FlowStepNotifyQuery lists these rows, showing the sender through user.userName.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.Indexes;

/**
 * 审批节点上的催办记录
 *
 */
@Entity(table = "PFFLOWSTEPNOTIFY", keys = "notifyId")
@Indexes(@Index(columns = {"GROUPID","USERID"}))
public class FlowStepNotify
{
    /**
     * 催办Id
     */
    @Generatable(length = 13)
    private Long notifyId;

    /**
     * 催办分组Id
     */
    @ColumnDescription(type = "number(13)")
    private Long groupId;

    /**
     * 流程实例id
     */
    @Index
    @ColumnDescription(type = "number(12)")
    private Long instanceId;

    /**
     * 催办人id
     */
    private Integer userId;

    /**
     * 催办人
     */
    @NotSerialized
    private User user;

    /**
     * 催办内容
     */
    @ColumnDescription(type = "varchar(4000)")
    private String message;

    /**
     * 催办时间
     */
    private Date sendTime;

    /**
     * 接收人
     */
    @ColumnDescription(type = "varchar(4000)")
    private String toUsers;

    public Long getNotifyId()
    {
        return notifyId;
    }

    public void setNotifyId(Long notifyId)
    {
        this.notifyId = notifyId;
    }

    // Reminders are counted and timed per groupId together with userId, not per instance.
    public Long getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Long groupId)
    {
        this.groupId = groupId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    // The user field carries @NotSerialized; the list view reads the sender name through
    // user.userName.
    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    // The DAO queries keep rows whose sendTime is at or after a start date and take its maximum as
    // the latest reminder time.
    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    // Recipients are kept as one text value of up to 4000 characters; the list view filters it
    // with a like match.
    public String getToUsers()
    {
        return toUsers;
    }

    public void setToUsers(String toUsers)
    {
        this.toUsers = toUsers;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof FlowStepNotify))
            return false;

        FlowStepNotify that = (FlowStepNotify) o;

        // Equality and hash use notifyId only, so it must be non-null before either is called.
        return notifyId.equals(that.notifyId);
    }

    @Override
    public int hashCode()
    {
        return notifyId.hashCode();
    }
}
