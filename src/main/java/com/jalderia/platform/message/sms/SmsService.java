/*
 * Sending turns one message into a list of phone numbers, appends the department signature, then
 * for each number stores an SmsLog and an SmsReceipt sharing one receiptId and calls the
 * SmsSender. Receiving collects receipts from every ReceiptReceiver bean, plus the sender when it
 * also receives, and passes each to process. Process matches a receipt to its SmsLog, records
 * delivery or the reply, and notifies the reply and receipt processors. The dao and sender are
 * injected.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 短信服务：把消息发成短信并记录，接收短信网关返回的送达回执和回复
 */
public class SmsService
{
    @Inject
    private SmsDao dao;

    @Inject
    private SmsSender sender;

    /**
     * Bean lookup used by SmsMessageSender.
     */
    public static SmsService getService() throws Exception
    {
        return Tools.getBean(SmsService.class);
    }

    /**
     * 把消息发成短信，消息指定了电话号码（可以用逗号分隔多个）时发到这些号码，否则发到接收者的手机，
     * 发送部门配置了落款时在内容后加上落款
     */
    @Transactional
    public void send(Message message) throws Exception
    {
        // Empty content stores and sends nothing.
        String content = message.getContent();
        if (StringUtils.isEmpty(content))
            return;

        String userName = null;
        List<String> phones = new ArrayList<String>();
        // Explicit numbers take precedence over the recipient's user record. ASCII and full-width
        // commas and semicolons all separate numbers: "a, b；c" gives a, b and c. Blank pieces are
        // dropped, and duplicates are kept, so each copy gets its own SMS.
        if (!StringUtils.isEmpty(message.getPhone()))
        {
            for (String phone : message.getPhone().split("[,;，；]"))
            {
                phone = phone.trim();
                if (!phone.isEmpty())
                    phones.add(phone);
            }
        }
        else if (message.getUserId() != null)
        {
            // Only here is a recipient name known; a user without a phone yields no numbers.
            User user = dao.load(User.class, message.getUserId());
            if (user != null && !StringUtils.isEmpty(user.getPhone()))
            {
                phones.add(user.getPhone());
                userName = user.getUserName();
            }
        }

        // No usable number means nothing is stored or sent.
        if (phones.isEmpty())
            return;

        if (message.getFromDeptId() != null)
        {
            DeptSmsSign sign = dao.getDeptSmsSign(message.getFromDeptId());
            if (sign != null && !StringUtils.isEmpty(sign.getSignName()))
                content += sign.getSignName();
        }

        // One receipt id for all numbers of this message.
        String receiptId = Tools.getUUID();
        Date now = new Date();

        for (String phone : phones)
        {
            SmsLog smsLog = new SmsLog();
            smsLog.setPhone(phone);
            smsLog.setContent(content);
            // The SmsLog keeps the sender's id, while the SmsReceipt below keeps the recipient's.
            smsLog.setUserId(message.getSender());
            smsLog.setDeptId(message.getFromDeptId());
            smsLog.setFromDeptId(message.getFromDeptId());
            smsLog.setToDeptId(message.getToDeptId());
            smsLog.setMessageCode(message.getApp());
            smsLog.setReceiptId(receiptId);
            smsLog.setSendTime(now);
            smsLog.setState(SmsState.notsended);
            // Added before the receipt because the receipt needs the generated smsId.
            dao.add(smsLog);

            SmsReceipt receipt = new SmsReceipt();
            receipt.setReceiptId(receiptId);
            receipt.setSmsId(smsLog.getSmsId());
            receipt.setUserId(message.getUserId());
            receipt.setUserName(userName);
            receipt.setPhone(phone);
            dao.add(receipt);

            // Send failures are caught inside the private send, so a failed number does not stop
            // the loop for the rest.
            send(smsLog);
        }
    }

    /**
     * 通过短信发送器发出一条短信，记录发送结果，已撤回的短信不再发送
     */
    private void send(SmsLog smsLog) throws Exception
    {
        if (smsLog.getState() == SmsState.canceled)
            return;

        try
        {
            // Success marks the SMS sended; the update below also saves the messageId the sender
            // assigned.
            sender.send(smsLog);
            smsLog.setState(SmsState.sended);
        }
        catch (Exception ex)
        {
            Tools.log("send sms to " + smsLog.getPhone() + " fail", ex);
            smsLog.setState(SmsState.error);
            // Falls back to the exception's toString when its message is empty.
            smsLog.setError(StringUtils.isEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage());
        }

        smsLog.setSendTime(new Date());
        dao.update(smsLog);
    }

    /**
     * 从所有回执接收器（包括本身能接收回执的短信发送器）取回回执并逐条处理
     */
    public void receive() throws Exception
    {
        // Copied so the sender can be added without changing the bean list; the contains check
        // keeps a sender that is already a bean from being polled twice.
        List<ReceiptReceiver> receivers = new ArrayList<ReceiptReceiver>(Tools.getBeanList(ReceiptReceiver.class));
        if (sender instanceof ReceiptReceiver && !receivers.contains(sender))
            receivers.add((ReceiptReceiver) sender);

        for (ReceiptReceiver receiver : receivers)
        {
            // An exception from a receiver's receive is not caught here and ends the loop, so
            // later receivers are not polled.
            Collection<ReceiptInfo> receipts = receiver.receive();
            if (receipts == null)
                continue;

            for (ReceiptInfo receipt : receipts)
            {
                // Each receipt's failure is logged on its own, so later receipts are still
                // processed.
                try
                {
                    process(receipt);
                }
                catch (Throwable ex)
                {
                    Tools.log(ex);
                }
            }
        }
    }

    /**
     * 处理一条回执：送达回执更新短信状态和送达时间，回复记录下来并交给回复处理器，
     * 最后交给所有回执处理器
     */
    @Transactional
    public void process(ReceiptInfo receipt) throws Exception
    {
        Date time = receipt.getTime() == null ? new Date() : receipt.getTime();

        // Matching by messageId comes first; serial plus phone is tried only when that finds
        // nothing.
        SmsLog smsLog = null;
        if (!StringUtils.isEmpty(receipt.getMessageId()))
            smsLog = dao.getSmsLogByMessageId(receipt.getMessageId());
        if (smsLog == null && !StringUtils.isEmpty(receipt.getSerial()))
            smsLog = dao.getSmsLogBySerial(receipt.getSerial(), receipt.getPhone());

        SmsReceipt smsReceipt = smsLog == null ? null : dao.getSmsReceipt(smsLog.getSmsId());

        // A null content marks a delivery receipt; an empty string is handled as a reply.
        if (receipt.getContent() == null)
        {
            // A delivery receipt with no matching SMS changes nothing but still reaches the
            // receipt processors.
            if (smsLog != null)
            {
                if (receipt.isSuccess())
                {
                    smsLog.setState(SmsState.accepted);
                }
                else
                {
                    smsLog.setState(SmsState.error);
                    smsLog.setError(receipt.getError());
                }
                dao.update(smsLog);

                // Only the first successful delivery sets receiveTime.
                if (receipt.isSuccess() && smsReceipt != null && smsReceipt.getReceiveTime() == null)
                {
                    smsReceipt.setReceiveTime(time);
                    dao.update(smsReceipt);
                }
            }
        }
        else
        {
            // Replies are stored even when unmatched, with smsId left null.
            SmsReply reply = new SmsReply();
            reply.setPhone(receipt.getPhone());
            reply.setSerial(receipt.getSerial());
            reply.setContent(receipt.getContent());
            reply.setReplyTime(time);
            reply.setSmsId(smsLog == null ? null : smsLog.getSmsId());
            dao.add(reply);

            if (smsReceipt != null)
            {
                if (smsReceipt.getFirstReplyTime() == null)
                    smsReceipt.setFirstReplyTime(time);

                // Replies accumulate, joined by a newline.
                smsReceipt.setContent(smsReceipt.getContent() == null ? receipt.getContent()
                        : smsReceipt.getContent() + "\n" + receipt.getContent());
                dao.update(smsReceipt);
            }

            for (SmsReplyProcessor processor : Tools.getBeanList(SmsReplyProcessor.class))
                processor.process(reply);
        }

        // Every receipt, matched or not, delivery or reply, goes to each SmsReceiptProcessor along
        // with this service.
        for (SmsReceiptProcessor processor : Tools.getBeanList(SmsReceiptProcessor.class))
            processor.process(receipt, this);
    }
}
