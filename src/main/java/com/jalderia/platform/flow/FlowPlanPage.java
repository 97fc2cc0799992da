/*
 * Serves the /flow/orders URL, which reports a plan's progress to the tracking page. getOrders
 * merges the stored stages and step records from the dao with live step details from the workflow
 * service. It reaches that service through a FlowPage bean built lazily from pageClass and stepId,
 * so both must be set before the first lookup.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.flow.WorkFlowException;

@Service
public class FlowPlanPage
{
    @Inject
    private FlowPlanDao dao;

    /**
     * Passed to the FlowPage bean when it is created.
     */
    private Long stepId;

    /**
     * Fully qualified name of a FlowPage subclass.
     */
    private String pageClass;

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String getPageClass()
    {
        return pageClass;
    }

    public void setPageClass(String pageClass)
    {
        this.pageClass = pageClass;
    }

    private FlowPage flowPage;

    /**
     * Loads the class without initializing it, and asSubclass throws ClassCastException if it does
     * not extend FlowPage. The bean is fetched and given stepId once, so changing pageClass or
     * stepId afterwards has no effect.
     */
    private FlowPage getFlowPage() throws Exception
    {
        if (flowPage == null)
        {
            Class<? extends FlowPage> flowPageClass =
                    Class.forName(pageClass, false, FlowPlanPage.class.getClassLoader()).asSubclass(FlowPage.class);
            flowPage = Tools.getBean(flowPageClass);
            flowPage.setStepId(stepId);
        }

        return flowPage;
    }

    @Service(url = "/flow/orders")
    public List<FlowOrderInfo> getOrders(Long instanceId) throws Exception
    {
        List<FlowOrder> orders = dao.getOrders(instanceId);

        List<FlowStepOrder> stepOrders = dao.getStepOrders(instanceId);

        List<FlowOrderInfo> infos = new ArrayList<FlowOrderInfo>();

        // When the first stage has a createStepId, a leading entry is added for the step that
        // created the plan. It has orderIndex -1, parallel "user", that step's receiver as its
        // only receiver, and no step records.
        if (orders.size() > 0)
        {
            FlowOrder order = orders.get(0);
            if (order.getCreateStepId() != null)
            {
                FlowStep flowStep = null;
                try
                {
                    flowStep = getFlowPage().getFlowContext().getService()
                            .getStep(order.getCreateStepId().toString());
                }
                catch (WorkFlowException ex)
                {
                    // If the creating step no longer exists, the leading entry is left out; any
                    // other workflow error propagates.
                    if (!ex.getMessage().contains("not exists"))
                        throw ex;
                }

                if (flowStep != null)
                {
                    FlowOrder createOrder = new FlowOrder();
                    createOrder.setNodeId(flowStep.getNodeId());
                    createOrder.setNodeName(flowStep.getNodeName());
                    createOrder.setParallel("user");

                    ReceiverItem receiverItem = new ReceiverItem();
                    receiverItem.setReceiver(flowStep.getReceiver());
                    receiverItem.setReceiverName(flowStep.getReceiverName());

                    createOrder.setReceiver(Collections.singletonList(receiverItem));


                    createOrder.setOrderIndex(-1);

                    FlowOrderInfo info = new FlowOrderInfo();
                    info.setOrder(createOrder);
                    infos.add(info);
                }
            }
        }

        // Each stage collects the step records whose orderId matches it, in dao order, so n stages
        // and m records cost n×m comparisons.
        for (FlowOrder order : orders)
        {
            FlowOrderInfo info = new FlowOrderInfo();
            info.setOrder(order);

            List<FlowStepOrderInfo> stepOrderInfos = new ArrayList<FlowStepOrderInfo>();
            for (FlowStepOrder stepOrder : stepOrders)
            {
                if (stepOrder.getOrderId().equals(order.getOrderId()))
                {
                    FlowStepOrderInfo stepOrderInfo = new FlowStepOrderInfo();
                    stepOrderInfo.setStepOrder(stepOrder);

                    FlowStep flowStep = null;
                    try
                    {
                        flowStep = getFlowPage().getFlowContext().getService()
                                .getStep(stepOrder.getStepId().toString());
                    }
                    catch (WorkFlowException ex)
                    {
                        // A record whose step no longer exists is still listed, only without
                        // dispose time, state and receiver.
                        if (!ex.getMessage().contains("not exists"))
                            throw ex;
                    }

                    if (flowStep != null)
                    {
                        stepOrderInfo.setDisposeTime(flowStep.getDisposeTime());
                        stepOrderInfo.setState(flowStep.getState());
                        stepOrderInfo.setReceiver(flowStep.getReceiverName());
                    }

                    stepOrderInfos.add(stepOrderInfo);
                }
            }

            info.setStepOrders(stepOrderInfos);

            infos.add(info);
        }

        return infos;
    }

}
