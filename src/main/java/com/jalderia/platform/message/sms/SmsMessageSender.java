/*
 * Registered under the type "sms"; it hands each message to the SmsService bean, which splits
 * numbers, records and sends.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.message.Message;
import com.jalderia.platform.message.MessageSender;

/**
 * 短信消息发送器，把消息交给短信服务发成短信
 */
public class SmsMessageSender implements MessageSender
{
    public static final String SMS = "sms";

    public void send(Message message) throws Exception
    {
        SmsService.getService().send(message);
    }

    public String getType()
    {
        return SMS;
    }
}
