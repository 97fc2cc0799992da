package com.jalderia.platform.message.sms;

/**
 * 这个接口用来处理短信回复，每次收到回复时就会调用实现类。
 */
public interface SmsReplyProcessor
{
    /**
     * 处理一条短信回复
     *
     * @param smsReply 要处理的短信回复
     * @throws Exception 可能发生的异常
     */
    public void process(SmsReply smsReply) throws Exception;
}
