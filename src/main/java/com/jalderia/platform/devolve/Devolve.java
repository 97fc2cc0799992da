/*
 * Persistent record of one handover of work from a user to a target user within a bureau. It
 * covers the period from startTime to endTime and is stamped with the time the handover was made.
 */
package com.jalderia.platform.devolve;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 一次工作移交：把一个用户在一个机关中一段时间内的资源移交给另一个用户，移交的资源记在DevolveRecord中
 *
 */
@Entity(table = "PFDEVOLVE", keys = "devolveId")
public class Devolve
{
    /**
     * Generated key for the handover.
     */
    @Generatable(length = 9)
    private Integer devolveId;

    /**
     * Bureau within which the handover applies.
     */
    private Integer bureauId;

    /**
     * 移交人
     */
    @Index
    private Integer userId;

    /**
     * 接收人
     */
    private Integer targetUserId;

    /**
     * Start of the period whose resources are handed over.
     */
    private Date startTime;

    /**
     * End of the period whose resources are handed over.
     */
    private Date endTime;

    /**
     * When the handover was carried out, separate from the period it covers.
     */
    private Date devolveTime;

    public Integer getDevolveId()
    {
        return devolveId;
    }

    public void setDevolveId(Integer devolveId)
    {
        this.devolveId = devolveId;
    }

    public Integer getBureauId()
    {
        return bureauId;
    }

    public void setBureauId(Integer bureauId)
    {
        this.bureauId = bureauId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getTargetUserId()
    {
        return targetUserId;
    }

    public void setTargetUserId(Integer targetUserId)
    {
        this.targetUserId = targetUserId;
    }

    public Date getStartTime()
    {
        return startTime;
    }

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

    public Date getDevolveTime()
    {
        return devolveTime;
    }

    public void setDevolveTime(Date devolveTime)
    {
        this.devolveTime = devolveTime;
    }
}
