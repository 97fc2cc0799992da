/*
 * Pairs one FlowOrder with the list of FlowStepOrderInfo entries that belong to it; only plain
 * getters and setters, with no checks, and either part may be null.
 */
package com.jalderia.platform.flow;

import java.util.List;

/**
 * 流程的排序信息
 */
public class FlowOrderInfo
{
    private FlowOrder order;

    private List<FlowStepOrderInfo> stepOrders;

    public FlowOrder getOrder()
    {
        return order;
    }

    public void setOrder(FlowOrder order)
    {
        this.order = order;
    }

    public List<FlowStepOrderInfo> getStepOrders()
    {
        return stepOrders;
    }

    public void setStepOrders(List<FlowStepOrderInfo> stepOrders)
    {
        this.stepOrders = stepOrders;
    }
}
