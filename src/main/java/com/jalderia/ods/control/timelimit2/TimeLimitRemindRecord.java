/*
 * Persistent entity for reminder history, stored in table ODTIMELIMITREMINDRECORD and keyed by
 * remindId. Each row links a flow instance and a user with the time and the tag of a reminder.
 * TimeLimitRemindJob reads such rows through the dao by instance and tag to decide whether a
 * reminder was already sent. The accessors only read and write the fields.
 */
package com.jalderia.ods.control.timelimit2;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 限时办文提醒记录
 *
 */
@Entity(table = "ODTIMELIMITREMINDRECORD", keys = "remindId")
public class TimeLimitRemindRecord
{
    /**
     * Key column named in the entity's keys and marked generatable with length 9, so no
     * constructor sets it.
     */
    @Generatable(length = 9)
    private Integer remindId;

    private Long instanceId;

    private Integer userId;

    private Date remindTime;

    private TimeLimitRemindTag tag;

    /**
     * Leaves every field null.
     */
    public TimeLimitRemindRecord()
    {
    }

    /**
     * Leaves remindTime and tag null; they can be set through the setters.
     */
    public TimeLimitRemindRecord(Long instanceId, Integer userId)
    {
        this.instanceId = instanceId;
        this.userId = userId;
    }

    /**
     * Fills every field except the key.
     */
    public TimeLimitRemindRecord(Long instanceId, Integer userId, Date remindTime, TimeLimitRemindTag tag)
    {
        this.instanceId = instanceId;
        this.userId = userId;
        this.remindTime = remindTime;
        this.tag = tag;
    }

    public Integer getRemindId()
    {
        return remindId;
    }

    public void setRemindId(Integer remindId)
    {
        this.remindId = remindId;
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

    public Date getRemindTime()
    {
        return remindTime;
    }

    public void setRemindTime(Date remindTime)
    {
        this.remindTime = remindTime;
    }

    public TimeLimitRemindTag getTag()
    {
        return tag;
    }

    public void setTag(TimeLimitRemindTag tag)
    {
        this.tag = tag;
    }
}
