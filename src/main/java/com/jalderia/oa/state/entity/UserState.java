/*
 * Persistent entity for the table OAUSERSTATE, keyed by userId, so each user holds a single
 * current state. The row records the state type, when it was set, when it ends, and a remark.
 */
package com.jalderia.oa.state.entity;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 人员当前状态(在岗、请假、会议等)，一个用户一条
 */
@Entity(table = "OAUSERSTATE", keys = "userId")
public class UserState
{
    /**
     * This is the primary key and the user's id, so a new state overwrites the previous one rather
     * than adding history.
     */
    private Integer userId;

    /**
     * 状态
     */
    private UserStateType userStateType;

    /**
     * 状态设置时间
     */
    private Date stateDate;

    /**
     * 状态结束时间，请假和外勤在这个时间之前有效
     */
    private Date endTime;

    /**
     * 备注
     */
    @ColumnDescription(type = "varchar(500)")
    private String remark;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public UserStateType getUserStateType()
    {
        return userStateType;
    }

    public void setUserStateType(UserStateType userStateType)
    {
        this.userStateType = userStateType;
    }

    public Date getStateDate()
    {
        return stateDate;
    }

    public void setStateDate(Date stateDate)
    {
        this.stateDate = stateDate;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    /**
     * Nothing in this class compares the end time with now. Whether the state has expired is left
     * to whoever reads it.
     */
    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
