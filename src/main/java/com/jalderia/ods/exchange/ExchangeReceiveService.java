/*
 * Ends receives from the sending side. withdrawReceive marks a receive withdrawn, logs the
 * withdrawal, stops the flow the receiving department started, and messages that department when
 * withdrawRemind is set. cancelOdFlowInstance marks the receive canceled and stops the flow, with
 * no log or message. Both go through cancelFlow, which stops the OdFlowInstance and its matching
 * system flow instance and acts only on a flow that is still unclosed. withdrawRemind starts false
 * and must be set before withdrawals if messages are to go out.
 */
package com.jalderia.ods.exchange;

import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdSystemFlowDao;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.message.Message;

import java.util.Date;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 收文的服务：撤回发出的公文，撤销接收单位已启动的办理流程
 */
public class ExchangeReceiveService
{
    @Inject
    private ExchangeReceiveDao dao;

    @Inject
    private OdFlowDao odFlowDao;

    /**
     * 撤回时是否通知接收单位
     */
    private boolean withdrawRemind;

    public ExchangeReceiveDao getDao()
    {
        return dao;
    }

    public OdFlowDao getOdFlowDao()
    {
        return odFlowDao;
    }

    public boolean isWithdrawRemind()
    {
        return withdrawRemind;
    }

    public void setWithdrawRemind(boolean withdrawRemind)
    {
        this.withdrawRemind = withdrawRemind;
    }

    public void withdrawReceive(Long receiveId) throws Exception
    {
        // Withdrawal without a user: the log row and the message carry a null user.
        withdrawReceive(receiveId, null);
    }

    /**
     * Withdraws a receive: it is marked withdrawn and the flow its department started for it is
     * cancelled; the department is told when withdrawRemind is set.
     */
    @Transactional
    public void withdrawReceive(Long receiveId, Integer userId) throws Exception
    {
        ReceiveBase receiveBase = dao.getReceiveBase(receiveId);
        // A missing receive, or one already withdrawn or canceled, is left alone, so repeated
        // calls add no second log row, flow change or message.
        if (receiveBase == null || receiveBase.getState() == ReceiveState.withdrawn ||
                receiveBase.getState() == ReceiveState.canceled)
            return;

        receiveBase.setState(ReceiveState.withdrawn);
        receiveBase.setEndTime(new Date());
        dao.update(receiveBase);

        // the withdrawal is logged; ReceiveLogQuery lists a document's withdrawals
        ReceiveLog log = new ReceiveLog();
        log.setReceiveId(receiveId);
        log.setUserId(userId);
        log.setAction(ReceiveAction.WITHDRAW);
        // The log reuses the receive's endTime, so both record the same moment.
        log.setLogTime(receiveBase.getEndTime());
        dao.add(log);

        // The flow is stopped only after the receive is updated and logged; cancelFlow returns
        // quietly when there is no unclosed flow for this receive.
        cancelFlow(receiveId);

        if (withdrawRemind)
        {
            Message message = new Message();
            message.setMethods(Message.getOnlineMethods());
            message.setSender(userId);
            message.setFromDeptId(receiveBase.getSourceDeptId());
            message.setContent(Tools.getMessage("ods.exchange.notify.withdraw", receiveBase.getTitle()));
            message.sendTo("od_exchange_notify", receiveBase.getDeptId());
        }
    }

    public void withdrawReceives(Long[] receiveIds, Integer userId) throws Exception
    {
        // Ids are withdrawn one at a time; an exception on one id stops the loop before any later
        // id is reached.
        for (Long receiveId : receiveIds)
            withdrawReceive(receiveId, userId);
    }

    /**
     * Cancels the receive and the flow its department started for it.
     */
    @Transactional
    public void cancelOdFlowInstance(Long receiveId) throws Exception
    {
        ReceiveBase receiveBase = dao.getReceiveBase(receiveId);
        // Unlike withdrawReceive there is no state check here: the receive is set to canceled with
        // a fresh endTime whatever its state, and the flow is still stopped when the receive is
        // missing.
        if (receiveBase != null)
        {
            receiveBase.setState(ReceiveState.canceled);
            receiveBase.setEndTime(new Date());
            dao.update(receiveBase);
        }

        cancelFlow(receiveId);
    }

    private void cancelFlow(Long receiveId) throws Exception
    {
        OdFlowInstance instance = odFlowDao.getOdFlowInstanceByReceiveId(receiveId);
        // Flows that are already stopped or otherwise closed are left alone, which keeps a second
        // call from overwriting their end time.
        if (instance == null || instance.getState() != OdFlowInstanceState.unclosed)
            return;

        Date now = new Date();
        instance.setState(OdFlowInstanceState.stoped);
        instance.setEndTime(now);
        odFlowDao.update(instance);

        OdSystemFlowDao systemFlowDao = OdSystemFlowDao.getInstance();
        SystemFlowInstance systemInstance = systemFlowDao.getFlowInstance(instance.getInstanceId());
        if (systemInstance != null)
        {
            systemInstance.setState(2);
            // The system instance gets the same end time as the od instance.
            systemInstance.setEndTime(now);
            systemFlowDao.update(systemInstance);
        }
        // refreshStepQ runs whether or not a system instance was found, keyed by the od instance's
        // id.
        systemFlowDao.refreshStepQ(instance.getInstanceId());
    }
}
