/*
 * Returns the EoaFlowExtension bean for a flow only when its instance passes checkEoaInstanceId.
 */
package com.jalderia.ods.e_oa.transform;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.flow.FlowExtension;
import com.jalderia.platform.flow.FlowExtensionFactory;

public class EoaFlowExtensionFactory implements FlowExtensionFactory
{
    @Override
    public FlowExtension getExtension(FlowComponentContext context) throws Exception
    {
        EoaFlowExtension eoaFlowExtension =Tools.getBean(EoaFlowExtension.class);
        // Any other instance gets null, so this extension is not attached to it.
        if(eoaFlowExtension.checkEoaInstanceId(context.getInstanceId()))
        {
            return eoaFlowExtension;
        }
        else return null;
    }
}
