// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.cyan.commons.log.Log;

/**
 * Starts every synchronizer of a container, each on a thread of its own, where it runs until the application
 * stops; one that runs already (the same queue schema, source, target and tables) is not started again.
 */
public class DataSynchronizedStart implements Runnable
{
    private static final Set<String> RUNNING = ConcurrentHashMap.newKeySet();

    private SynchronizedContainer container;

    public SynchronizedContainer getContainer()
    {
        return container;
    }

    public void setContainer(SynchronizedContainer container)
    {
        this.container = container;
    }

    @Override
    public void run()
    {
        if (container == null)
            return;

        for (SynchronizedStruct struct : container.getSynchronizers())
        {
            String key = struct.getSynSchema() + "|" + struct.getSource() + "|" + struct.getTarget() + "|"
                    + struct.getTables().stream().map(SynchronizedInfo::getTable).collect(Collectors.joining(","));
            if (!RUNNING.add(key))
                continue;
            DataSynchronizer synchronizer = new DataSynchronizer(struct, new Log("net.cyan.datasyn"));
            Thread thread = new Thread(() ->
            {
                try
                {
                    synchronizer.start();
                }
                finally
                {
                    RUNNING.remove(key);
                }
            }, "datasyn " + struct.getSynSchema());
            thread.setDaemon(true);
            thread.start();
        }
    }
}
