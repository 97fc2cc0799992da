/*
 * A Runnable that asks the injected SmsService to receive receipts once per run. Any Throwable is
 * logged and swallowed, so run never throws.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 短信回执接收任务
 */
public class ReceiptReceiverJob implements Runnable
{
    @Inject
    private static Provider<SmsService> serviceProvider;

    public void run()
    {
        try
        {
            serviceProvider.get().receive();
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
