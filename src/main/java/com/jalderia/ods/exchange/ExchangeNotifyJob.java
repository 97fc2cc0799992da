/*
 * Drains pending notifications when run, handling receive notifications first and then back
 * notifications, and logs any failure.
 */
package com.jalderia.ods.exchange;

import net.cyan.commons.util.ExceptionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 定时进行通知的job
 *
 */
public class ExchangeNotifyJob implements Runnable
{
    @Inject
    private static Provider<ExchangeNotifyService> serviceProvider;

    public void run()
    {
        ExchangeNotifyService service = serviceProvider.get();
        try
        {
            // Each loop repeats while its call returns true; an exception in the first loop skips
            // the second.
            while (service.notifyReceives())
            {
            }

            while (service.notifyBacks())
            {
            }
        }
        catch (Throwable e)
        {
            ExceptionUtils.logException(e);
        }
    }
}
