package com.jalderia.platform.message.sms;

import net.cyan.nest.annotation.ImplementedBy;

/**
 * 短信验证码获取器
 */
@ImplementedBy(DefaultSmsProvider.class)
public interface SmsProvider
{
    /**
     * 生成验证码.<br/>
     * 这个方法可能抛出异常
     *
     * @return 验证码
     * @throws Exception
     */
    public String createSms() throws Exception;
}
