/*
 * Runs the instance check and then the receive check through the injected OdTimeoutService, and
 * logs any failure instead of rethrowing it.
 */
package com.jalderia.ods.timeout;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 检查流程实例和接收记录是否超时
 */
public class TimeoutCheckJob implements Runnable
{
    @Inject
    private static Provider<OdTimeoutService> serviceProvider;

    public void run()
    {
        try
        {
            serviceProvider.get().checkInstances();
        }
        catch (Throwable e)
        {
            Tools.log(e);
        }

        // This check has its own try, so a failure in the instance check still lets receive
        // records be checked.
        try
        {
            serviceProvider.get().checkReceives();
        }
        catch (Throwable e)
        {
            Tools.log(e);
        }
    }
}
