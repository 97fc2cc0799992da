/*
 * Adds a shared "previewReceiveText" action to the front of a flow page's action list when the
 * page's receive text is not editable and no action with that id is already present. Any
 * exception, including a page that is not a ReceiveFlowPage, is logged rather than thrown.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowComponentContext;

import java.util.Iterator;
import java.util.List;

import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.BaseDefaultAction;
import net.cyan.valmiki.flow.DefaultAction;

public class ReceiveFlowUtils
{
    public static final DefaultAction PREVIEW_RECEIVE_TEXT_ACTION = new BaseDefaultAction("previewReceiveText", null);

    public static void initActions(List<Action> actions, FlowComponentContext context)
    {
        try
        {
            ReceiveFlowPage flowPage = (ReceiveFlowPage) context.getFlowPage();
            if(flowPage.isReceiveTextEditable())
                return;

            for (Action action : actions)
            {
                // Checking for the id first means repeated calls add at most one preview action.
                if("previewReceiveText".equals(action.getActionId()))
                    return;
            }

            // Index 0 puts the preview action ahead of all existing actions.
            actions.add(0, PREVIEW_RECEIVE_TEXT_ACTION);
        }
        catch(Exception e)
        {
            Tools.log(e);
        }
    }
}
