// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Background jobs: repeated at an interval, or run once at a time under an id (a later job with the
 * same id replaces the earlier one).
 */
public class Jobs
{
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(8, r ->
    {
        Thread thread = new Thread(r, "jobs");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<String, ScheduledFuture<?>> NAMED = new ConcurrentHashMap<>();

    /**
     * Runs the job every interval milliseconds.
     */
    public static void addJob(Runnable job, long interval)
    {
        EXECUTOR.scheduleWithFixedDelay(job, interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the job once at the given time.
     */
    public static void addJob(Runnable job, Date time, String id)
    {
        // a job added inside a transaction is scheduled when it has committed, so it sees what the
        // transaction wrote
        net.cyan.thunwind.Session session = net.cyan.nest.Application.isStarted()
                ? net.cyan.thunwind.PersistenceManager.getManager("").currentSession() : null;
        if (session instanceof net.cyan.thunwind.HibernateSession)
        {
            ((net.cyan.thunwind.HibernateSession) session).getHibernateSession().getTransaction()
                    .registerSynchronization(new javax.transaction.Synchronization()
                    {
                        public void beforeCompletion()
                        {
                        }

                        public void afterCompletion(int status)
                        {
                            schedule(job, time, id);
                        }
                    });
            return;
        }
        schedule(job, time, id);
    }

    private static void schedule(Runnable job, Date time, String id)
    {
        long delay = Math.max(0, time.getTime() - System.currentTimeMillis());
        ScheduledFuture<?> future = EXECUTOR.schedule(job, delay, TimeUnit.MILLISECONDS);
        if (id != null)
        {
            ScheduledFuture<?> old = NAMED.put(id, future);
            if (old != null)
                old.cancel(false);
        }
    }
}
