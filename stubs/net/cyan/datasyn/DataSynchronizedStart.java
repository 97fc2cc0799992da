// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import net.cyan.commons.log.Log;

/**
 * Starts every synchronizer of a container, each on a thread of its own, where it runs until the application
 * stops.
 */
public class DataSynchronizedStart implements Runnable
{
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
            DataSynchronizer synchronizer = new DataSynchronizer(struct, new Log("net.cyan.datasyn"));
            Thread thread = new Thread(synchronizer::start, "datasyn " + struct.getSynSchema());
            thread.setDaemon(true);
            thread.start();
        }
    }
}
