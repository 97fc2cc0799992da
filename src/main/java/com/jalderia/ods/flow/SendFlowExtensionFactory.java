/*
 * Supplies the SendFlowExtension bean for flow pages, except pages that are OdFlowPage instances,
 * including subclasses, for which it returns null.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.flow.FlowExtension;
import com.jalderia.platform.flow.FlowExtensionFactory;

public class SendFlowExtensionFactory implements FlowExtensionFactory
{
    public FlowExtension getExtension(FlowComponentContext context) throws Exception
    {
        if(OdFlowPage.class.isInstance(context.getFlowPage()))
            return null;
        else
            return Tools.getBean(SendFlowExtension.class);
    }
}
