/*
 * Adds one time-limit button to a receive flow page, but only when the page is neither save-only
 * nor read-only. initActions calls the base class first, then asks getReceiveTimeLimit which
 * action to append. That choice comes from the injected dao: a stored limit in FINAL state for the
 * instance gives the show action, and no record or any other state gives the edit action.
 * getJsFile names the page script that goes with these actions.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.platform.flow.AbstractFlowExtension;
import com.jalderia.platform.flow.FlowComponentContext;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.BaseDefaultAction;

/**
 * 限时办文接收环节流程扩展
 *
 */
public class TimeLimitReceiveFlowExtension2 extends AbstractFlowExtension
{
    public static final String EDIT_RECEIVE_TIME_LIMIT = "editTimeReceiveLimit";

    /**
     * One shared action instance is returned for every page rather than a new one per call; the
     * same applies to SHOW_RECEIVE_TIME_LIMIT_ACTION.
     */
    public static final Action EDIT_RECEIVE_TIME_LIMIT_ACTION =
            new BaseDefaultAction(EDIT_RECEIVE_TIME_LIMIT, null);

    public static final String SHOW_RECEIVE_TIME_LIMIT = "showTimeReceiveLimit";

    public static final Action SHOW_RECEIVE_TIME_LIMIT_ACTION =
            new BaseDefaultAction(SHOW_RECEIVE_TIME_LIMIT, null);

    @Inject
    private ReceiveTimeLimitDao dao;

    public void initActions(List<Action> actions, FlowComponentContext context)
            throws Exception
    {
        // The base actions are added first, so the time-limit action always ends up after them in
        // the list.
        super.initActions(actions, context);

        if(!context.getFlowPage().isSaveOnly() && !context.getFlowPage().isReadOnly())
            actions.add(getReceiveTimeLimit(context.getInstanceId()));
    }

    private Action getReceiveTimeLimit(Long instanceId)
            throws Exception
    {
        ReceiveTimeLimit receiveTimeLimit = dao.getReceiveTimeLimit(instanceId);

        // An instance with no saved limit yet gets the edit action, the same as a DRAFT limit.
        if(receiveTimeLimit != null && TimeLimitState.FINAL.equals(receiveTimeLimit.getState()))
            return SHOW_RECEIVE_TIME_LIMIT_ACTION;

        return EDIT_RECEIVE_TIME_LIMIT_ACTION;
    }

    @NotSerialized
    public String getJsFile()
    {
        return "/ods/control/timelimit2/receive_flow.js";
    }
}
