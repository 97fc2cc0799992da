/*
 * Chooses the ending strategy from BatchEndConfig: BatchCycleEndService when getCycleEnd is null
 * or true, and BatchDisposableEndService when it is false. A failed bean lookup is logged and
 * returns null.
 */
package com.jalderia.ods.batchend;

import com.jalderia.platform.commons.Tools;

import net.cyan.nest.annotation.Inject;

public class BatchEndContext
{
    @Inject
    private BatchEndConfig batchEndConfig;

    public BatchEndService getBatchEndService()
    {
        try
        {
            if(batchEndConfig.getCycleEnd() == null || batchEndConfig.getCycleEnd())
                return Tools.getBean(BatchCycleEndService.class);
            else
                return Tools.getBean(BatchDisposableEndService.class);
        } catch (Exception e)
        {
            Tools.log(e);
            return null;
        }
    }
}
