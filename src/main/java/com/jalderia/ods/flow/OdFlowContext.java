/*
 * Context for document flow components: gives the document flow page, instance and service, so
 * components need no casts.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.flow.FlowComponentContext;

/**
 * 公文流程组件的上下文：在流程上下文之外提供公文流程实例、公文流程页面和服务
 */
public interface OdFlowContext extends FlowComponentContext
{
    @Override
    OdFlowPage getFlowPage() throws Exception;

    OdFlowInstance getOdFlowInstance() throws Exception;

    OdFlowService getService() throws Exception;
}
