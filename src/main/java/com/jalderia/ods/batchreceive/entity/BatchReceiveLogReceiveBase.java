/*
 * Log row for one receive signed in a batch, with the same fields and composite key as
 * BatchEndLogReceiveBase but stored in its own table.
 */
package com.jalderia.ods.batchreceive.entity;

import net.cyan.thunwind.annotation.Entity;

/**
 * 批量签收时签收的交换件，state为签收前的状态（ReceiveState的序号），用于撤销时恢复
 */
@Entity(table = "ODBATCHRECEIVELOGRECEIVEBASE", keys = {"logId", "receiveId"})
public class BatchReceiveLogReceiveBase
{
    // Paired with receiveId as the key, so one receive appears at most once under a given log.
    private Long logId;

    private Long receiveId;

    private Integer state;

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

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    public BatchReceiveLogReceiveBase()
    {
    }

    // logId is left unset here and is filled in when the log is saved with its receives.
    public BatchReceiveLogReceiveBase(Long receiveId, Integer state)
    {
        this.receiveId = receiveId;
        this.state = state;
    }
}
