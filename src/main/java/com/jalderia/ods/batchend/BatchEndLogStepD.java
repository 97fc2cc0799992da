/*
 * Entity for one ODBATCHENDLOGSTEPD row, keyed by log id and step id, that keeps an OdFlowStepD
 * row's state from before a batch end. endStep creates one only when that row exists, and stores
 * the row's own prior state.
 */
package com.jalderia.ods.batchend;

import net.cyan.thunwind.annotation.Entity;

/**
 * 批量办阅日志中，关于表ODFLOWSTEPD的内容
 */
@Entity(table = "ODBATCHENDLOGSTEPD", keys = {"logId", "stepId"})
public class BatchEndLogStepD
{
    /**
     * 日志id
     */
    private Long logId;

    /**
     * 步骤id
     */
    private Long stepId;

    /**
     * 状态
     */
    private Integer state;

    public BatchEndLogStepD()
    {
    }

    // Used by endStep; logId is left null here, and the key is complete only after it is set.
    public BatchEndLogStepD(Long stepId, Integer state)
    {
        this.stepId = stepId;
        this.state = state;
    }

    public Long getLogId()
    {
        return logId;
    }

    public void setLogId(Long logId)
    {
        this.logId = logId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }
}
