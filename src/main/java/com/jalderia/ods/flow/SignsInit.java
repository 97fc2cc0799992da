/*
 * Runs signature initialization once by calling initSigns with null on a provided service. Any
 * Throwable is logged, not rethrown.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 初始化签署
 */
public class SignsInit implements Runnable
{
    @Inject
    private static Provider<OdSignService> serviceProvider;

    @Override
    public void run()
    {
        try
        {
            OdSignService service = serviceProvider.get();
            service.initSigns(null);
        } catch (Throwable e)
        {
            Tools.log(e);
        }
    }
}
