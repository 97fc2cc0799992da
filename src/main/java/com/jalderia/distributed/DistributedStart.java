/*
 * Startup task that starts node data synchronisation through NodeSynService and then the switch
 * job through SwitchJobService, each gated by its own flag, both on by default. Both services are
 * looked up with Tools.getBean. A failure in one step is logged and does not stop the other, so
 * the switch job still starts when synchronisation fails.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;

/**
 * 分布式启动job
 */
public class DistributedStart implements Runnable
{
    /**
     * Both flags can be turned off through their setters before run is called.
     */
    private boolean startSwitch = true;

    private boolean startNodeSyn = true;

    public void run()
    {
        if (startNodeSyn)
        {
            try
            {
                Tools.getBean(NodeSynService.class).startSyn();
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }
        }

        if (startSwitch)
        {
            try
            {
                Tools.getBean(SwitchJobService.class).start();
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }
        }
    }

    public boolean isStartSwitch()
    {
        return startSwitch;
    }

    public void setStartSwitch(boolean startSwitch)
    {
        this.startSwitch = startSwitch;
    }

    public boolean isStartNodeSyn()
    {
        return startNodeSyn;
    }

    public void setStartNodeSyn(boolean startNodeSyn)
    {
        this.startNodeSyn = startNodeSyn;
    }
}
