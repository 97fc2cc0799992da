/*
 * Runnable that performs one external mail receive through PopReceiveService each time it runs.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 收外部邮件的线程
 */
public class PopReceiveJob implements Runnable
{
    @Inject
    private static Provider<PopReceiveService> serviceProvider;

    public void run()
    {
        try
        {
            // Any Throwable is logged here instead of escaping run.
            serviceProvider.get().receive();
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
