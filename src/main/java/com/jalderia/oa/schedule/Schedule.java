/*
 * Persistent schedule entry mapped to OASCHEDULE and keyed by scheduleId. creator holds a user id
 * and deptId a department id, both plain integers. participants are platform users linked through
 * the join table OASCHEDULEPARTICIPANT. The start, end and two reminder times are stored as given;
 * the class does not check that the start precedes the end or that the reminders fall before the
 * start.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;

/**
 * 日程：个人日程(tag=user，属于创建人)或者部门日程(tag=dept，属于部门)，可有参与人
 */
@Entity(table = "OASCHEDULE", keys = "scheduleId")
public class Schedule
{
    /**
     * Key column, declared generatable with length 9.
     */
    @Generatable(length = 9)
    private Integer scheduleId;

    /**
     * 提醒事项
     */
    @ColumnDescription(type = "varchar(512)")
    private String title;

    /**
     * 内容
     */
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    /**
     * 地点
     */
    @ColumnDescription(type = "varchar(250)")
    private String address;

    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * 日程类型，对应日程类型的值
     */
    private Integer type;

    /**
     * 优先级
     */
    private Integer priority;

    /**
     * 日程状态
     */
    private ScheduleState state;

    /**
     * 个人日程或者部门日程
     */
    private ScheduleTag tag;

    /**
     * 创建人
     */
    private Integer creator;

    /**
     * 所属部门
     */
    private Integer deptId;

    /**
     * 第一次提醒时间
     */
    private Date remindTime;

    /**
     * 第二次提醒时间
     */
    private Date remindTime1;

    /**
     * 参与人
     */
    @NotSerialized
    @ManyToMany(table = "OASCHEDULEPARTICIPANT")
    private List<User> participants;

    public Integer getScheduleId()
    {
        return scheduleId;
    }

    public void setScheduleId(Integer scheduleId)
    {
        this.scheduleId = scheduleId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    /**
     * The Date is stored by reference, not copied, so changing the passed Date later also changes
     * this schedule's start.
     */
    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public void setPriority(Integer priority)
    {
        this.priority = priority;
    }

    public ScheduleState getState()
    {
        return state;
    }

    public void setState(ScheduleState state)
    {
        this.state = state;
    }

    public ScheduleTag getTag()
    {
        return tag;
    }

    /**
     * The tag decides whether creator or deptId identifies the owner. Setting it does not clear
     * the other field.
     */
    public void setTag(ScheduleTag tag)
    {
        this.tag = tag;
    }

    public Integer getCreator()
    {
        return creator;
    }

    /**
     * Holds only a user id; unlike participants, no User entity is attached here.
     */
    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Date getRemindTime()
    {
        return remindTime;
    }

    public void setRemindTime(Date remindTime)
    {
        this.remindTime = remindTime;
    }

    /**
     * A second reminder, independent of remindTime; either can be null, since both are object
     * fields with no default.
     */
    public Date getRemindTime1()
    {
        return remindTime1;
    }

    public void setRemindTime1(Date remindTime1)
    {
        this.remindTime1 = remindTime1;
    }

    /**
     * Returns the stored list reference itself, so callers that modify it change this entity's
     * participants. It is null until set or loaded.
     */
    public List<User> getParticipants()
    {
        return participants;
    }

    public void setParticipants(List<User> participants)
    {
        this.participants = participants;
    }
}
