/*
 * Log row for one receive closed by a batch finish, keyed by logId and receiveId together, so a
 * receive can be recorded only once per log.
 */
package com.jalderia.ods.batchend;

import net.cyan.thunwind.annotation.Entity;

/**
 * 批量办结时改为已办结的交换件，state为办结前的状态（ReceiveState的序号），用于撤销时恢复
 */
@Entity(table = "ODBATCHENDLOGRECEIVEBASE", keys = {"logId", "receiveId"})
public class BatchEndLogReceiveBase
{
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

    public BatchEndLogReceiveBase()
    {
    }

    // logId is left null here; since it is half of the key, it has to be set before the row is
    // stored.
    public BatchEndLogReceiveBase(Long receiveId, Integer state)
    {
        this.receiveId = receiveId;
        this.state = state;
    }
}
