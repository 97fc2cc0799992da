/*
 * Persistent record of a receive that was sent back, keyed by the same receiveId as the
 * ReceiveBase it links to through a @ToOne on column RECEIVEID. ExchangeNotifyService.notifyBacks
 * reads the rows whose notified flag is false, messages the receive's source department, and then
 * sets notified and updates the row, so each back leaves the pending page once it has been
 * handled. The class itself only holds fields.
 */
package com.jalderia.ods.exchange;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 退回的收文
 */
@Entity(table = "ODBACK", keys = "receiveId")
public class Back
{
    private Long receiveId;

    /**
     * 退回的顺序号，同步退回时按它的顺序（OdInterfaceSynDao.getSynBacks）
     */
    private Long backId;

    /**
     * Loaded from this row's own RECEIVEID and excluded from serialization; notifyBacks checks it
     * for null before using it.
     */
    @ToOne("RECEIVEID")
    @NotSerialized
    private ReceiveBase receiveBase;

    private String reason;

    private Date backTime;

    private Integer userId;

    private boolean syned;

    /**
     * 是否已通知发文单位
     */
    private boolean notified;

    public Long getBackId()
    {
        return backId;
    }

    public void setBackId(Long backId)
    {
        this.backId = backId;
    }

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public ReceiveBase getReceiveBase()
    {
        return receiveBase;
    }

    public void setReceiveBase(ReceiveBase receiveBase)
    {
        this.receiveBase = receiveBase;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public Date getBackTime()
    {
        return backTime;
    }

    public void setBackTime(Date backTime)
    {
        this.backTime = backTime;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public boolean isSyned()
    {
        return syned;
    }

    public void setSyned(boolean syned)
    {
        this.syned = syned;
    }

    public boolean isNotified()
    {
        return notified;
    }

    public void setNotified(boolean notified)
    {
        this.notified = notified;
    }
}
