/*
 * Persists each time a user was reminded to set a head image, one row per reminder in
 * IMHEADIMGREMIND. ImDao uses these rows to find the newest remindTime for a user.
 */
package com.jalderia.im.entitys;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 提醒用户设置头像的记录，每个用户每月最多提醒一次
 */
@Entity(table = "IMHEADIMGREMIND", keys = "remindId")
public class HeadImgRemind
{
    /**
     * Separate row key marked Generatable, since one user can have many reminders and userId alone
     * cannot identify a row.
     */
    @Generatable
    private Long remindId;

    /**
     * Indexed because ImDao looks up reminders by userId and orders them by remindTime to take the
     * newest.
     */
    @Index
    private Integer userId;

    /**
     * 提醒的时间
     */
    private Date remindTime;

    public HeadImgRemind()
    {
    }

    public Long getRemindId()
    {
        return remindId;
    }

    public void setRemindId(Long remindId)
    {
        this.remindId = remindId;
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
}
