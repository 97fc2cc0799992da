// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.collections;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs pushed jobs on a fixed number of background threads, in the order pushed.
 */
public class BaseJobQueue
{
    private final ExecutorService executor;

    public BaseJobQueue()
    {
        this(1);
    }

    public BaseJobQueue(int threadCount)
    {
        executor = Executors.newFixedThreadPool(threadCount, r ->
        {
            Thread thread = new Thread(r, "job-queue");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void push(Runnable job)
    {
        executor.execute(job);
    }

    /**
     * Lets the pushed jobs finish, then ends the threads.
     */
    public void stop() throws InterruptedException
    {
        executor.shutdown();
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }
}
