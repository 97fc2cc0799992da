package com.jalderia.platform.message.sms;

public class SimpleSmsProvider implements SmsProvider
{
    public String createSms() {
        String rand = Double.toString(Math.random());
        return rand.substring(3, 9);
    }

}
