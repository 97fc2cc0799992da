/*
 * Entity mapped to table PFFLOWSTEPORDER with stepId as its only key, so a step has at most one
 * row here. Each row links a step to an order id, the plan action taken for it, its receive time
 * and its flow instance.
 */
package com.jalderia.platform.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;

/**
 * 步骤执行的流程计划：步骤、计划和执行的动作
 */
@Entity(table = "PFFLOWSTEPORDER", keys = "stepId")
public class FlowStepOrder
{
    private Long stepId;

    private Long orderId;

    private FlowPlanAction action;

    private Date receiveTime;

    private Long instanceId;

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public Long getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Long orderId)
    {
        this.orderId = orderId;
    }

    public FlowPlanAction getAction()
    {
        return action;
    }

    public void setAction(FlowPlanAction action)
    {
        this.action = action;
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
}
