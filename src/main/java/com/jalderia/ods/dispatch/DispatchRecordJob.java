/*
 * Runnable that hands deptId to DispatchRecordService.sendToDispatchRecord. run gets the service
 * from the static provider on each call. deptId must be set through setDeptId before running,
 * otherwise null is passed. Any exception is logged, not thrown.
 */
package com.jalderia.ods.dispatch;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 *限时办文数据传送至公文流转管理
 *
 */
public class DispatchRecordJob implements Runnable
{
    @Inject
    private static Provider<DispatchRecordService> provider;

    private Integer deptId;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public void run()
    {
        try
        {
            DispatchRecordService service = provider.get();
            service.sendToDispatchRecord(deptId);
        }
        catch(Exception e)
        {
            Tools.log("限时办文数据同步失败：", e);
        }
    }
}
