/*
 * Scheduled task that runs one full receive sync for an optional department and logs any failure
 * instead of passing it on.
 */
package com.jalderia.ods.in;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 收文同步的定时任务
 *
 */
public class OdInterfaceReceiveJob implements Runnable
{
    /**
     * Static so the injected provider is shared by every job instance.
     */
    @Inject
    private static Provider<OdInterfaceReceiveSynService> serviceProvider;

    private Integer deptId;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * Passes its own deptId, which may be null, to the service before calling syn; catching
     * Throwable means even errors only reach the log.
     */
    public void run()
    {
        try
        {
            OdInterfaceReceiveSynService service = serviceProvider.get();
            service.setDeptId(deptId);
            service.syn();
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
