/*
 * Supplies the receive-flow time-limit extension only to receive pages. getExtension returns the
 * TimeLimitReceiveFlowExtension2 bean when the context's page is a ReceiveFlowPage. For any other
 * page it returns null, and a null page also gives null because instanceof is false for null.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.ods.flow.ReceiveFlowPage;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.flow.FlowExtension;
import com.jalderia.platform.flow.FlowExtensionFactory;
import com.jalderia.platform.flow.FlowPage;

/**
 * 限时办文接收环节流程扩展工厂
 *
 */
public class TimeLimitReceiveFlowExtensionFactory2 implements FlowExtensionFactory
{

    public FlowExtension getExtension(FlowComponentContext context) throws Exception
    {
        FlowPage flowPage = context.getFlowPage();
        if(flowPage instanceof ReceiveFlowPage)
            return Tools.getBean(TimeLimitReceiveFlowExtension2.class);

        return null;
    }
}
