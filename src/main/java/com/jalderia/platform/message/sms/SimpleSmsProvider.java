/*
 * Generates a zero-padded six-digit code, so 42 becomes "000042".
 */
package com.jalderia.platform.message.sms;

import java.security.SecureRandom;

public class SimpleSmsProvider implements SmsProvider
{
    public String createSms() {
        return String.format("%06d", new SecureRandom().nextInt(1000000));
    }

}
