/*
 * Display holder that pairs a stored FlowStepOrder with a receiver, a state and a dispose time; it
 * only keeps these values and has no logic.
 */
package com.jalderia.platform.flow;

import java.util.Date;

/**
 * 显示用的步骤计划信息
 */
public class FlowStepOrderInfo
{
    private FlowStepOrder stepOrder;

    private String receiver;

    private int state;

    private Date disposeTime;

    public FlowStepOrder getStepOrder()
    {
        return stepOrder;
    }

    public void setStepOrder(FlowStepOrder stepOrder)
    {
        this.stepOrder = stepOrder;
    }

    public String getReceiver()
    {
        return receiver;
    }

    public void setReceiver(String receiver)
    {
        this.receiver = receiver;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public Date getDisposeTime()
    {
        return disposeTime;
    }

    public void setDisposeTime(Date disposeTime)
    {
        this.disposeTime = disposeTime;
    }
}
