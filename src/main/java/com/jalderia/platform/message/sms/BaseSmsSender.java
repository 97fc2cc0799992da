// Stand-in for the SMS gateway: the default sender logs each SMS and sends nothing out.
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 缺省的短信发送器，不连接短信网关，只在本地记录日志，并把每条短信作为已送达的回执，
 * 由短信回执接收任务取回
 */
public class BaseSmsSender implements SmsSender, ReceiptReceiver
{
    /**
     * 已发送、回执还没有被取走的短信
     */
    private static final List<ReceiptInfo> RECEIPTS = new ArrayList<ReceiptInfo>();

    public void send(SmsLog smsLog) throws Exception
    {
        String messageId = Tools.getUUID();
        smsLog.setMessageId(messageId);

        Tools.log("sms to " + smsLog.getPhone() + (smsLog.getSerial() == null ? "" : " serial " + smsLog.getSerial())
                + ": " + smsLog.getContent());

        ReceiptInfo receipt = new ReceiptInfo();
        receipt.setMessageId(messageId);
        receipt.setSerial(smsLog.getSerial());
        receipt.setPhone(smsLog.getPhone());
        receipt.setTime(new Date());
        receipt.setSuccess(true);

        synchronized (RECEIPTS)
        {
            RECEIPTS.add(receipt);
        }
    }

    public Collection<ReceiptInfo> receive() throws Exception
    {
        synchronized (RECEIPTS)
        {
            List<ReceiptInfo> result = new ArrayList<ReceiptInfo>(RECEIPTS);
            RECEIPTS.clear();
            return result;
        }
    }
}
