/*
 * Sends a message by delegating unchanged to SmsMessageSender's send.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.message.Message;

/**
 * 短信消息发送器，直接沿用SmsMessageSender的发送逻辑
 */
public class OfficeSmsMessageSender extends SmsMessageSender
{
    public void send(Message message) throws Exception
    {
        super.send(message);
    }
}
