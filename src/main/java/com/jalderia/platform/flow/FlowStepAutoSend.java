/*
 * Persistent record of one workflow step waiting for automatic submission, keyed by stepId so a
 * step has at most one record. FlowStepAutoSendDao selects rows with sent 0 by sendTime.
 * FlowStepAutoJob reads stepId, flowTag and the user fields, then sets sent, plus execTime on a
 * real send, and updates the row.
 */
package com.jalderia.platform.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 审批节点自动提交记录
 *
 */
@Entity(table = "PFFLOWSTEPAUTOSEND", keys = "stepId")
@Index(columns = {"sent", "sendTime"})
public class FlowStepAutoSend
{
    /**
     * 待提交的流程步骤id，一个步骤只允许有一条待自动提交的记录
     */
    @Generatable(length = 13, name = "PFFLOWSTEPID")
    private Long stepId;

    /**
     * 提交时间，在此时间之后就可以尝试提交
     */
    private Date sendTime;

    /**
     * 提交时间，已经提交，才有值
     */
    private Date execTime;

    /**
     * 是否已经提交，已提交则不再执行
     */
    @ColumnDescription(nullable = false, defaultValue = "0")
    private Boolean sent;

    /**
     * 流程分类编码
     */
    @ColumnDescription(type = "varchar(50)")
    private String flowTag;

    /**
     * 接收时间
     */
    private Date receiveTime;

    /**
     * 流程实例id
     */
    @ColumnDescription(type = "number(12)")
    private Long instanceId;

    /**
     * 自动提交的用户id
     */
    private Integer userId;

    /**
     * 自动提交的用户名
     */
    @ColumnDescription(type = "varchar(250)")
    private String userName;

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    // The DAO only picks rows whose sendTime lies within the two hours before the run.
    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    // Set only when FlowStepAutoJob actually sent the step to its next nodes; rows closed in other
    // states keep it null.
    public Date getExecTime()
    {
        return execTime;
    }

    public void setExecTime(Date execTime)
    {
        this.execTime = execTime;
    }

    // Boxed, so it can be null in memory although the column is not nullable and defaults to 0;
    // the pending query selects rows where it is 0.
    public Boolean getSent()
    {
        return sent;
    }

    public void setSent(Boolean sent)
    {
        this.sent = sent;
    }

    public String getFlowTag()
    {
        return flowTag;
    }

    public void setFlowTag(String flowTag)
    {
        this.flowTag = flowTag;
    }

    public Date getReceiveTime()
    {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    // When null, FlowStepAutoJob uses the job's userId, or 1 if the job has none either.
    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof FlowStepAutoSend))
            return false;

        FlowStepAutoSend that = (FlowStepAutoSend) o;

        // Identity rests on stepId alone; stepId must be set before equals or hashCode is called,
        // since both dereference it.
        return stepId.equals(that.stepId);
    }

    @Override
    public int hashCode()
    {
        return stepId.hashCode();
    }
}
