package com.jalderia.ods.exchange;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.receipt.Receipt;
import com.jalderia.ods.receipt.ReceiptDept;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.group.MemberType;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.UserInfo;

import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 发文的服务：把公文发送给接收单位，记录发文和各单位的接收记录
 */
public class ExchangeSendService
{
    /**
     * The send type of a document sent to departments for their opinions.
     */
    public static final String COLLECT = "征求意见";

    @Inject
    private ExchangeDao dao;

    public ExchangeDao getDao()
    {
        return dao;
    }

    /**
     * Sends a document to the receiving departments: a receive record for each (a department
     * that already has the document is skipped) and one send record for the sending department,
     * or the given one when sendId is set. Returns the send's id.
     *
     * @param receivers the receiving departments
     * @param sendType  主送、抄送，征求意见 for a collect
     * @param message   notice to the receiving departments, none when null
     */
    @Transactional
    public Long sendDocument(OfficeDocument document, Collection<Member> receivers, String sendType, Long sendId,
                             Integer deptId, UserInfo user, Long instanceId, Long stepId, String message)
            throws Exception
    {
        // An unknown sendId is treated like none, and a new send is created.
        Send send = sendId == null ? null : dao.getSend(sendId);
        Date now = new Date();
        // sent for opinions (征求意见), the departments get collects, which the sender tracks
        ReceiveType type = COLLECT.equals(sendType) ? ReceiveType.collect : ReceiveType.receive;
        if (send == null)
        {
            send = new Send();
            send.setDocumentId(document.getDocumentId());
            send.setTitle(document.getTitle());
            send.setSendNumberString(document.getSendNumber());
            send.setDeptId(deptId);
            send.setInstanceId(instanceId);
            send.setStepId(stepId);
            // the drafter is the flow's creator, as the send records made afterwards take him; the user only sends
            OdFlowInstance instance = instanceId == null ? null : dao.get(OdFlowInstance.class, instanceId);
            if (instance != null)
            {
                send.setCreateDeptId(instance.getCreateDeptId());
                send.setCreator(instance.getCreator());
                send.setCreatorName(instance.getCreateUser() == null ? null : instance.getCreateUser().getUserName());
            }
            else if (user != null)
            {
                send.setCreateDeptId(user.getDeptId());
                send.setCreator(user.getUserId());
                send.setCreatorName(user.getUserName());
            }
            if (user != null)
                send.setSender(user.getUserId());
            // Text content is copied only when the document has a text.
            send.setTextContent(document.getText() == null ? null : document.getText().getTextContent());
            send.setState(SendState.sended);
            send.setSendTime(now);
            dao.add(send);
        }

        // the main receivers of the send (主送) are added to it by name, for the send list's query
        String mainSend = send.getMainSend();

        if (receivers != null)
        {
            for (Member receiver : receivers)
            {
                // Documents are exchanged between departments; other members receive nothing.
                if (receiver == null || receiver.getType() != MemberType.dept || receiver.getId() == null)
                    continue;

                Integer receiveDeptId = receiver.getId();
                // A department that already has a receive of this type for the document is
                // skipped, so sending again makes no duplicate and does not add its name to
                // mainSend.
                if (!dao.getReceivesByDocumentIdAndDeptId(document.getDocumentId(), type, receiveDeptId).isEmpty())
                    continue;

                Dept dept = dao.get(Dept.class, receiveDeptId);
                // An unknown department stops the send with a NoErrorException.
                if (dept == null)
                    throw new NoErrorException("ods.exchange.deptNotExists", receiveDeptId);
                // Only 主送 receivers are listed, comma-separated: "A", then "A,B".
                if ("主送".equals(sendType))
                    send.setMainSend(send.getMainSend() == null ? dept.getDeptName() :
                            send.getMainSend() + "," + dept.getDeptName());

                ReceiveBase receiveBase = new ReceiveBase();
                receiveBase.setType(type);
                receiveBase.setDocumentId(document.getDocumentId());
                receiveBase.setTitle(document.getTitle());
                receiveBase.setSendNumber(document.getSendNumber());
                receiveBase.setPriority(document.getPriority());
                receiveBase.setDeptId(receiveDeptId);
                receiveBase.setSourceDeptId(deptId);
                // a department's own document comes from that department
                Dept sourceDept = document.getSourceDept() == null && deptId != null ? dao.get(Dept.class, deptId) : null;
                receiveBase.setSourceDeptName(sourceDept == null ? document.getSourceDept() : sourceDept.getDeptName());
                receiveBase.setSendType(sendType);
                receiveBase.setMethod(ReceiveMethod.system);
                receiveBase.setState(ReceiveState.noAccepted);
                receiveBase.setSendTime(now);
                // With a message the notice goes out just below, so the receive is marked
                // notified; notifyReceives only picks receives not notified and sends the standard
                // notice for the rest later.
                receiveBase.setNotified(message != null);
                dao.add(receiveBase);

                Receive receive = new Receive();
                // Receive shares the key of the ReceiveBase, so it is read only after that record
                // is added.
                receive.setReceiveId(receiveBase.getReceiveId());
                receive.setSender(deptId == null ? null : deptId.toString());
                // The send was added or loaded above, so its id is available here.
                receive.setSourceId(send.getSendId().toString());
                dao.add(receive);

                if (type == ReceiveType.collect)
                {
                    Collect collect = new Collect();
                    collect.setReceiveId(receiveBase.getReceiveId());
                    collect.setDeptId(receiveDeptId);
                    collect.setCollectInstanceId(instanceId);
                    // Both are set to the sending instance; getCollectsByTopInstanceId finds these
                    // collects by it.
                    collect.setTopInstanceId(instanceId);
                    collect.setDocumentId(document.getDocumentId());
                    collect.setStepId(stepId);
                    dao.add(collect);
                }

                if (message != null)
                {
                    Message notice = new Message();
                    notice.setMethods(Message.getOnlineMethods());
                    notice.setContent(message);
                    notice.setFromDeptId(deptId);
                    // The notice always links the plain receive pages, also for collects.
                    notice.setUrls(ReceiveBase.getReceiveUrls(ReceiveType.receive));
                    notice.sendTo("od_exchange_notify", receiveDeptId);
                }
            }
        }

        // The send is updated only when mainSend changed; a new send was already added above.
        if (!Objects.equals(mainSend, send.getMainSend()))
            dao.update(send);

        // The receipt goes to every department receiver, including those skipped above as already
        // holding the document; existing receipt rows are not added again.
        sendReceipt(document, receivers, now);

        return send.getSendId();
    }

    /**
     * The document's receipt (made by the receipt component of its flow) goes out with it: it is
     * marked sent and each receiving department gets its row to reply on.
     */
    private void sendReceipt(OfficeDocument document, Collection<Member> receivers, Date now) throws Exception
    {
        // With no receipt id or no receipt row there is nothing to send.
        Receipt receipt = document.getReceiptId() == null ? null : dao.get(Receipt.class, document.getReceiptId());
        if (receipt == null || receivers == null)
            return;

        // The send time is set only the first time, so later sends keep the original time.
        if (!receipt.isSended())
        {
            receipt.setSended(true);
            receipt.setSendTime(now);
            dao.update(receipt);
        }

        for (Member receiver : receivers)
        {
            // Rows are keyed by receipt and department, so each department gets one row however
            // often the document is sent.
            if (receiver != null && receiver.getType() == MemberType.dept && receiver.getId() != null &&
                    dao.get(ReceiptDept.class, receipt.getReceiptId(), receiver.getId()) == null)
            {
                ReceiptDept receiptDept = new ReceiptDept();
                receiptDept.setReceiptId(receipt.getReceiptId());
                receiptDept.setDeptId(receiver.getId());
                dao.add(receiptDept);
            }
        }
    }
}
