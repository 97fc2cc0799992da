package com.jalderia.platform.message.sms;

import net.cyan.nest.annotation.ImplementedBy;

/**
 * Injection falls back to BaseSmsSender when no other implementation is bound.
 */
@ImplementedBy(BaseSmsSender.class)
public interface SmsSender
{
    /**
     * 发送一条短信，具体发送处理由继承该接口的方法处理
     *
     * @param smsLog 短信对象
     * @throws Exception 发送过程若出错则抛出异常
     */
    public void send(SmsLog smsLog) throws Exception;
}
