/*
 * Runs system data initialisation by obtaining a SysDataInitDao from a statically injected
 * provider and calling its init.
 */
package com.jalderia.platform.commons;

import net.cyan.commons.util.Chinese;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 系统数据初始化任务，通过SysDataInitDao执行初始化
 *
 */
public abstract class SysDataInit implements Runnable
{
    public SysDataInit()
    {
        // Chinese.init runs each time a subclass instance is constructed.
        Chinese.init();       
    }

    /**
     * Being static, the provider is shared by every subclass instance.
     */
    @Inject
    private static Provider<SysDataInitDao> daoProvider;

    public void run()
    {
        try
        {
            // A DAO is fetched from the provider on each run.
            daoProvider.get().init();
        }
        catch (Exception e)
        {
            // Any exception from get or init is passed to Tools.wrapException.
            Tools.wrapException(e);
        }
    }
}
