/*
 * Runnable job that drains the user-department change queue. On its first run it creates the
 * PFUSERDEPT sync table in NODE_SYN_S and the service's tables, then calls
 * NodeUserRefreshService.refresh again and again until a batch comes back empty. Errors are logged
 * and never propagate out of run.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.syn.SynInit;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class NodeUserRefreshJob implements Runnable
{
    @Inject
    private static Provider<NodeUserRefreshService> serviceProvider;

    /**
     * Static, so the setup happens at most once across all instances of the job.
     */
    private static boolean inited = false;

    public void run()
    {
        init();

        try
        {
            NodeUserRefreshService service = serviceProvider.get();

            // Each call handles one batch of at most 30 rows; looping empties the queue within a
            // single run.
            while (service.refresh())
            {
            }
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }

    private static synchronized void init()
    {
        if (!inited)
        {
            // The flag is set before the setup attempts, so a failed setup is logged and not tried
            // again.
            inited = true;

            try
            {
                SynInit.initTable("PFUSERDEPT", "", "NODE_SYN_S");
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }

            try
            {
                NodeUserRefreshService service = serviceProvider.get();
                service.initTables();
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }
        }
    }
}
