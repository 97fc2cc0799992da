/*
 * Runnable job that starts node backups through NodeBakService and logs any failure instead of
 * throwing.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;

/**
 * 分布式备份job
 */
public class NodeBakJob implements Runnable
{
    public void run()
    {
        try
        {
            Tools.getBean(NodeBakService.class).startBak();
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
