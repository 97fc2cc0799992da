/*
 * Common fields of an urge: the urge text and time, the remind mode, the deadline, the time of the
 * last reminder, the creation time and the urging user. It carries no key and no Entity
 * annotation; OdFlowUrge and CollectUrge extend it and each adds its own key and table. content
 * and urgeTime carry Require, so validation rejects an urge that lacks either.
 */
package com.jalderia.ods.urge;

import java.util.Date;

import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;

/**
 * 公文督办的公共部分：督办意见、督办时间、提醒方式和办理期限。
 * 流程督办（OdFlowUrge）和汇总督办（CollectUrge）各自保存
 */
public abstract class OdUrge
{
    /**
     * 督办意见，为空时不提醒
     */
    @Require
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    /**
     * 督办时间，到时提醒办理人
     */
    @Require
    private Date urgeTime;

    /**
     * 提醒方式，只提醒一次或每天提醒
     */
    private UrgeRemindType remindType;

    /**
     * 办理期限
     */
    private Date limitTime;

    /**
     * 最后一次提醒的时间
     */
    private Date lastRemindTime;

    /**
     * 设置督办的时间
     */
    private Date createTime;

    /**
     * 督办人
     */
    @ColumnDescription(type = "number(9)")
    private Integer userId;

    /**
     * CollectUrgeJob puts this text into the reminder message next to the document title.
     */
    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Date getUrgeTime()
    {
        return urgeTime;
    }

    public void setUrgeTime(Date urgeTime)
    {
        this.urgeTime = urgeTime;
    }

    /**
     * May be null, since the field carries no Require annotation.
     */
    public UrgeRemindType getRemindType()
    {
        return remindType;
    }

    public void setRemindType(UrgeRemindType remindType)
    {
        this.remindType = remindType;
    }

    public Date getLimitTime()
    {
        return limitTime;
    }

    public void setLimitTime(Date limitTime)
    {
        this.limitTime = limitTime;
    }

    public Date getLastRemindTime()
    {
        return lastRemindTime;
    }

    public void setLastRemindTime(Date lastRemindTime)
    {
        this.lastRemindTime = lastRemindTime;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    /**
     * CollectUrgeJob sends the reminder with this user as its sender.
     */
    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
}
