package com.jalderia.ods.exchange;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.group.MemberType;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.UserInfo;

import java.util.Collection;
import java.util.Date;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 发文的服务：把公文发送给接收单位，记录发文和各单位的接收记录
 */
public class ExchangeSendService
{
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
     * @param sendType  主送、抄送
     * @param message   notice to the receiving departments, none when null
     */
    @Transactional
    public Long sendDocument(OfficeDocument document, Collection<Member> receivers, String sendType, Long sendId,
                             Integer deptId, UserInfo user, Long instanceId, Long stepId, String message)
            throws Exception
    {
        Send send = sendId == null ? null : dao.getSend(sendId);
        Date now = new Date();
        if (send == null)
        {
            send = new Send();
            send.setDocumentId(document.getDocumentId());
            send.setTitle(document.getTitle());
            send.setSendNumberString(document.getSendNumber());
            send.setDeptId(deptId);
            send.setInstanceId(instanceId);
            send.setStepId(stepId);
            if (user != null)
            {
                send.setCreateDeptId(user.getDeptId());
                send.setCreator(user.getUserId());
                send.setCreatorName(user.getUserName());
                send.setSender(user.getUserId());
            }
            send.setState(SendState.sended);
            send.setSendTime(now);
            dao.add(send);
        }

        if (receivers != null)
        {
            for (Member receiver : receivers)
            {
                // Documents are exchanged between departments; other members receive nothing.
                if (receiver == null || receiver.getType() != MemberType.dept || receiver.getId() == null)
                    continue;

                Integer receiveDeptId = receiver.getId();
                if (!dao.getReceivesByDocumentIdAndDeptId(document.getDocumentId(), ReceiveType.receive,
                        receiveDeptId).isEmpty())
                    continue;

                Dept dept = dao.get(Dept.class, receiveDeptId);
                if (dept == null)
                    throw new NoErrorException("ods.exchange.deptNotExists", receiveDeptId);

                ReceiveBase receiveBase = new ReceiveBase();
                receiveBase.setType(ReceiveType.receive);
                receiveBase.setDocumentId(document.getDocumentId());
                receiveBase.setTitle(document.getTitle());
                receiveBase.setSendNumber(document.getSendNumber());
                receiveBase.setPriority(document.getPriority());
                receiveBase.setDeptId(receiveDeptId);
                receiveBase.setSourceDeptId(deptId);
                receiveBase.setSourceDeptName(document.getSourceDept());
                receiveBase.setSendType(sendType);
                receiveBase.setMethod(ReceiveMethod.system);
                receiveBase.setState(ReceiveState.noAccepted);
                receiveBase.setSendTime(now);
                receiveBase.setNotified(message != null);
                dao.add(receiveBase);

                Receive receive = new Receive();
                receive.setReceiveId(receiveBase.getReceiveId());
                receive.setSender(deptId == null ? null : deptId.toString());
                receive.setSourceId(send.getSendId().toString());
                dao.add(receive);

                if (message != null)
                {
                    Message notice = new Message();
                    notice.setMethods(Message.getOnlineMethods());
                    notice.setContent(message);
                    notice.setFromDeptId(deptId);
                    notice.setUrls(ReceiveBase.getReceiveUrls(ReceiveType.receive));
                    notice.sendTo("od_exchange_notify", receiveDeptId);
                }
            }
        }

        return send.getSendId();
    }
}
