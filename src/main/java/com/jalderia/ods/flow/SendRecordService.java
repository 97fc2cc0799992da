/*
 * Back-fills Send records for send-flow rows that the DAO reports as lacking one. It copies ids,
 * sender, time and title from each row into a new Send in state sended. Each call handles whatever
 * list the DAO returns and tells the caller whether another call may be needed.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.exchange.SendState;

import java.util.Date;
import java.util.List;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 补齐发文记录：已发文的发文流程，没有发文记录的，按流程补上
 */
public class SendRecordService
{
    private static final int BATCH = 100;

    @Inject
    private OdFlowDao dao;

    /**
     * Records one batch; true when a full batch was recorded, so more may be waiting.
     */
    @Transactional
    public boolean saveRecords() throws Exception
    {
        List<SendFlowInstance> instances = dao.getSendFlowInstancesWithoutRecord();
        for (SendFlowInstance instance : instances)
        {
            OdFlowInstance odFlowInstance = dao.getOdFlowInstance(instance.getInstanceId());

            Send send = new Send();
            send.setDocumentId(instance.getDocumentId());
            send.setInstanceId(instance.getInstanceId());
            send.setState(SendState.sended);
            send.setDeptId(instance.getSendDeptId());
            send.setCreateDeptId(instance.getCreateDeptId());
            send.setCreator(instance.getCreateUserId());
            // A row without a send time gets the current time, so every record created here has
            // one.
            send.setSendTime(instance.getSendTime() == null ? new Date() : instance.getSendTime());
            // The title and number come from the row's document. Without a document, only the
            // title is taken from the office-flow instance, and with neither the record gets no
            // title or number.
            if (instance.getDocument() != null)
            {
                send.setTitle(instance.getDocument().getTitle());
                send.setSendNumberString(instance.getDocument().getSendNumber());
            }
            else if (odFlowInstance != null)
            {
                send.setTitle(odFlowInstance.getTitle());
            }
            dao.add(send);
        }

        // Returns true when at least 100 rows were found, which signals that another batch may be
        // waiting. A shorter list returns false.
        return instances.size() >= BATCH;
    }
}
