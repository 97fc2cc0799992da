/*
 * Creates random six-digit verification codes.
 */
package com.jalderia.platform.message.sms;

import java.security.SecureRandom;

/**
 * 缺省的验证码生成器，生成6位随机数字
 */
public class DefaultSmsProvider implements SmsProvider
{
    private static final SecureRandom RANDOM = new SecureRandom();

    public String createSms() throws Exception
    {
        // Range 0 to 999999, zero-padded: 42 becomes "000042".
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
