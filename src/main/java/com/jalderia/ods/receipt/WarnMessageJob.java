/*
 * Runnable that runs the three WarnService steps in order: create warning rows, send yellow
 * messages, then send red ones. The first exception skips the remaining steps and is only logged.
 */
package com.jalderia.ods.receipt;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class WarnMessageJob implements Runnable
{
    @Inject
    private static Provider<WarnService> provider;

    @Override
    public void run()
    {
        try
        {
            // Each step fetches the service from the static provider rather than holding one
            // instance.
            provider.get().initReceiptWarn();
            provider.get().sendWarnMessage();
            provider.get().sendRedMessage();
        } catch (Exception e)
        {
            Tools.log("回执红黄牌短信提醒失败：", e);
        }
    }
}
