/*
 * Records each withdrawal of a signed receive as its own row under a generated withdrawId, so
 * repeated withdrawals of one receive give separate rows, each holding the state it left and the
 * time it happened.
 */
package com.jalderia.ods.batchreceive.entity;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 批量撤回签收的交换件，每撤回一个交换件单独保存一条，state为撤回前的状态（ReceiveState的序号）
 */
@Entity(table = "ODBATCHWITHDRAWRECEIVELOG", keys = "withdrawId")
public class BatchWithdrawReceiveLog
{
    /**
     * Generated key of up to 13 digits; unlike the batch log rows, receiveId is not part of the
     * key.
     */
    @Generatable(length = 13)
    private Long withdrawId;

    /**
     * 所属的批量签收日志，单独撤回时为空
     */
    private Long logId;

    private Long receiveId;

    private Integer state;

    /**
     * 撤回时间
     */
    private Date withdrawTime;

    public Long getWithdrawId()
    {
        return withdrawId;
    }

    public void setWithdrawId(Long withdrawId)
    {
        this.withdrawId = withdrawId;
    }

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

    public Date getWithdrawTime()
    {
        return withdrawTime;
    }

    public void setWithdrawTime(Date withdrawTime)
    {
        this.withdrawTime = withdrawTime;
    }

    public BatchWithdrawReceiveLog()
    {
    }

    /**
     * Stamps withdrawTime with the current time at construction rather than at save; logId and
     * withdrawId stay null, so the row stands as a single withdrawal until logId is set.
     */
    public BatchWithdrawReceiveLog(Long receiveId, Integer state)
    {
        this.receiveId = receiveId;
        this.state = state;
        this.withdrawTime = new Date();
    }
}
