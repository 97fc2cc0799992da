// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

/**
 * Runs every synchronizer of a container, one after another.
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
            new DataSynchronizer(struct, null).start();
        }
    }
}
