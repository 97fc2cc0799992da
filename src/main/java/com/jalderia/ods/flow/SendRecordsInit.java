/*
 * Repeatedly calls saveRecords until it returns false. Any Throwable is logged and ends the loop.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 循环保存发文记录，直到没有需要保存的记录
 */
public class SendRecordsInit implements Runnable
{
    @Inject
    private static Provider<SendRecordService> serviceProvider;

    @Override
    public void run()
    {
        try
        {
            boolean ret;
            do
            {
                // A new service is fetched from the provider on each pass.
                SendRecordService service = serviceProvider.get();
                ret = service.saveRecords();
            } while (ret);
        } catch (Throwable e)
        {
            Tools.log(e);
        }
    }
}
