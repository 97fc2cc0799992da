/*
 * Queues a reminder job for each flow urge and collect urge that the DAO reports as due. Both
 * loops share one try, so a failure is logged and skips any remaining scheduling.
 */
package com.jalderia.ods.urge;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class UrgeStart implements Runnable
{
    @Inject
    private static Provider<UrgeDao> daoProvider;

    public void run()
    {
        try
        {
            for(OdFlowUrge urge : daoProvider.get().getShouldRemindFlowUrges())
            {
                FlowUrgeJob.updateJob(urge);
            }

            for(CollectUrge urge : daoProvider.get().getShouldRemindCollectUrges())
            {
                CollectUrgeJob.updateJob(urge);
            }
        }
        catch(Throwable e)
        {
            Tools.log(e);
        }
    }
}
