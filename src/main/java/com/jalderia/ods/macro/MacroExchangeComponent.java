/*
 * Hooks macro flows into the OD exchange lifecycle so that cancelling, withdrawing, sending back
 * or turning a receive or send tied to a macro node updates that node and its system flow step.
 * Each hook first finds the MacroNode by receiveId or sendId through MacroDao; when none exists it
 * does nothing, except canWithdraw, which then returns true. Node records change through MacroDao,
 * while step records and flow contexts go through MacroSystemFlowDao. Sending back and turning are
 * refused outright for macro receives by throwing NoErrorException with a message key.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.exchange.Back;
import com.jalderia.ods.exchange.OdExchangeComponent;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.flow.FlowApi;
import com.jalderia.platform.organ.UserInfo;

import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.FlowStep;

@Bean
public class MacroExchangeComponent implements OdExchangeComponent
{
    @Inject
    private MacroDao dao;

    @Inject
    private MacroSystemFlowDao macroSystemFlowDao;

    public void cancelReceive(ReceiveBase receiveBase, Integer userId) throws Exception
    {
        MacroNode macroNode = dao.getMacroNodeForReceive(receiveBase.getReceiveId());
        if (macroNode != null)
        {
            // The node goes back to not accepted and is detached from its OD instance; Null.Long
            // is the cleared value written.
            macroNode.setState(MacroNodeState.NOACCEPT);
            macroNode.setOdInstanceId(Null.Long);
            dao.update(macroNode);

            //将节点的状态更改为未签收
            Long stepId = macroNode.getStepId();
            // A FlowStep carrying only the step id and state 0 is handed to updateStep to mark the
            // system step as not accepted, matching the node state set above.
            FlowStep step = new FlowStep();
            step.setStepId(stepId.toString());
            step.setState(0);
            macroSystemFlowDao.updateStep(step);
        }
    }

    public void withdraw(ReceiveBase receiveBase, Integer userId) throws Exception
    {
        MacroNode macroNode = dao.getMacroNodeForReceive(receiveBase.getReceiveId());
        if (macroNode != null)
        {
            // The step id is read before the node is deleted, then the step and the node are
            // removed in that order.
            Long stepId = macroNode.getStepId();
            macroSystemFlowDao.deleteStep(stepId.toString());
            dao.delete(macroNode);
        }
    }

    public void cancelSend(Send send, SendFlowInstance sendFlowInstance, Integer userId) throws Exception
    {
        MacroNode macroNode = dao.getMacroNodeForSend(send.getSendId());
        // A step id is required because the flow context is loaded from that step.
        if (macroNode != null && macroNode.getStepId() != null)
        {
            FlowContext flowContext = FlowApi.loadContext(macroNode.getStepId(), macroSystemFlowDao);
            Object r = flowContext.cancelSend();
            // Only a null result or Boolean true counts as a successful cancel; false or any other
            // returned object skips re-saving the macro instance.
            if (r == null || r instanceof Boolean && (Boolean) r)
            {
                MacroFlowInstance flowInstance = dao.getMacroFlowInstance(macroNode.getInstanceId());
                dao.update(flowInstance);
            }
        }
    }

    public boolean canWithdraw(Send send, UserInfo userInfo) throws Exception
    {
        // Sends without a macro node or step are not restricted here, and the method falls through
        // to return true.
        MacroNode macroNode = dao.getMacroNodeForSend(send.getSendId());
        if (macroNode != null && macroNode.getStepId() != null)
        {
            FlowContext flowContext = FlowApi.loadContext(macroNode.getStepId(), macroSystemFlowDao);
            FlowNode node = flowContext.getNode();
            boolean b = false;
            // If the node declares a "cancelSend" action, isCancelSendable decides; otherwise
            // isCancelSendableWithoutAccept does.
            for (Action action : node.getActions())
            {
                if ("cancelSend".equals(action.getActionId()))
                {
                    b = true;
                    break;
                }

            }

            return b ? flowContext.isCancelSendable() : flowContext.isCancelSendableWithoutAccept();
        }

        return true;
    }

    public void back(Back back) throws Exception
    {
        // Sending back a macro receive is always rejected through checkBack.
        checkBack(back.getReceiveBase());
    }

    public void checkBack(ReceiveBase receiveBase) throws Exception
    {
        if (receiveBase != null)
        {
            // Any receive linked to a macro node is refused. With an empty or missing business
            // simple name the generic key back_error is used; otherwise back_error1 is used with
            // the simple name as its argument.
            MacroNode macroNode = dao.getMacroNodeForReceive(receiveBase.getReceiveId());
            if (macroNode != null)
            {
                MacroBusiness business = macroNode.getInstance().getBusiness();
                if (business == null || StringUtils.isEmpty(business.getSimpleName()))
                    throw new NoErrorException("ods.macro.back_error");
                else
                    throw new NoErrorException("ods.macro.back_error1", business.getSimpleName());
            }
        }
    }

    public void checkTurn(ReceiveBase receiveBase) throws Exception
    {
        if (receiveBase != null)
        {
            // Same rule as checkBack, with the turn_error and turn_error1 keys.
            MacroNode macroNode = dao.getMacroNodeForReceive(receiveBase.getReceiveId());
            if (macroNode != null)
            {
                MacroBusiness business = macroNode.getInstance().getBusiness();
                if (business == null || StringUtils.isEmpty(business.getSimpleName()))
                    throw new NoErrorException("ods.macro.turn_error");
                else
                    throw new NoErrorException("ods.macro.turn_error1", business.getSimpleName());
            }
        }
    }
}
