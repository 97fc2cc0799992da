/*
 * Bean named "plan" that supplies a fresh FlowPlanExtension from Tools.getBean for a flow
 * component context and hands it an order list through setOrders.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.Tools;

import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.DefaultAction;
import net.cyan.valmiki.flow.FlowNode;

@Bean(name = "plan")
public class FlowPlanExtensionFactory implements FlowExtensionFactory
{
    @Inject
    private static Provider<FlowPlanDao> daoProvider;

    public FlowExtension getExtension(FlowComponentContext context) throws Exception
    {
        boolean b = true;
        FlowNode node = context.getFlowContext().getNode();
        if (node != null)
        {
            // Looks up the node's action with id "planFlow"; only a DefaultAction counts.
            Action action = node.getAction("planFlow");
            if (action instanceof DefaultAction)
                b = true;
        }

        List<FlowOrder> orders = null;
        if (!b)
        {
            FlowPlanDao dao = daoProvider.get();

            orders = dao.getOrders(context.getInstanceId());

            if (!orders.isEmpty())
                b = true;
        }

        if (b)
        {
            FlowPlanExtension extension = Tools.getBean(FlowPlanExtension.class);
            // When this list is null, the extension loads the orders itself on its first getOrders
            // call.
            extension.setOrders(orders);
            return extension;
        }
        else
            return null;
    }
}
