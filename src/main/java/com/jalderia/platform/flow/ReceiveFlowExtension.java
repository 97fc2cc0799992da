/*
 * Flow extension that first lets the base class set up the action list, then passes the same list
 * and context to ReceiveFlowUtils.initActions, so that call sees the base actions.
 */
package com.jalderia.platform.flow;

import com.jalderia.ods.flow.ReceiveFlowUtils;

import java.util.List;

import net.cyan.valmiki.flow.Action;

/**
 * 需要接收步骤的流程扩展类
 *
 */
public class ReceiveFlowExtension extends AbstractFlowExtension
{
    @Override
    public void initActions(List<Action> actions, FlowComponentContext context)throws Exception
    {
        super.initActions(actions, context);
        ReceiveFlowUtils.initActions(actions, context);
    }
}
