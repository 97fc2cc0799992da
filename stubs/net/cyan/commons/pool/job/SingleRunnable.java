// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.pool.job;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a job so that it never runs twice at the same time: a call while it is running is skipped.
 */
public class SingleRunnable implements Runnable
{
    private final Runnable job;

    private final AtomicBoolean running = new AtomicBoolean();

    public SingleRunnable(Runnable job)
    {
        this.job = job;
    }

    public void run()
    {
        if (!running.compareAndSet(false, true))
            return;

        try
        {
            job.run();
        }
        finally
        {
            running.set(false);
        }
    }
}
