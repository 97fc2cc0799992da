/*
 * Flow component for document flows, using the document flow context and also told when a flow is
 * deleted or stopped.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.flow.FlowComponent;

/**
 * 公文流程的组件，在流程被删除和终止时也得到通知
 */
public interface OdFlowComponent extends FlowComponent<OdFlowContext>
{
    /**
     * The instance manager calls this on each component before deleting the instance row, so the
     * instance can still be read.
     */
    void deleteFlow(OdFlowInstance instance) throws Exception;

    void stopFlow(OdFlowInstance instance) throws Exception;
}
