/*
 * Declares order queries only: each abstract method carries an OQL or LoadByKey annotation that
 * defines its query. GeneralDao supplies the rest, including the add and update calls used by
 * FlowOrderCrud.
 */
package com.jalderia.platform.flow;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class FlowPlanDao extends GeneralDao
{

    /**
     * Ties on orderIndex fall back to orderId, giving the stable neighbour order that up and down
     * rely on.
     */
    @OQL("select o from FlowOrder o where o.instanceId=:1 order by orderIndex,orderId")
    public abstract List<FlowOrder> getOrders(Long instanceId) throws Exception;

    @LoadByKey
    public abstract FlowStepOrder getStepOrder(Long stepId) throws Exception;

    /**
     * Step orders of one instance, in the order they were received.
     */
    @OQL("select o from FlowStepOrder o where o.instanceId=:1 order by receiveTime")
    public abstract List<FlowStepOrder> getStepOrders(Long instanceId) throws Exception;
}
