package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowPage;
import com.jalderia.platform.flow.FlowStepAutoJob;

/**
 * 公文流程的自动提交：到时的步骤由它的流程类型的页面发送给下一环节
 */
public class OdFlowStepAutoJob extends FlowStepAutoJob
{
    /**
     * The document flow page of the flow tag (/ods/flow/tag); null when there is none.
     */
    @Override
    protected FlowPage createFlowPage(String flowTag) throws Exception
    {
        // OdFlowService maps the tag to a page class. With no class for the tag, null is returned
        // without asking Tools.getBean.
        Class<? extends OdFlowPage> pageClass = OdFlowService.getFlowPageClass(flowTag);
        return pageClass == null ? null : Tools.getBean(pageClass);
    }
}
