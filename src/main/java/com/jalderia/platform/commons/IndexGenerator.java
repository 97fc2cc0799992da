/*
 * Builds full-text indexes for a set of classes through one named persistence manager. Each class
 * runs through indexFullText either one after another or, when parallel is set and there is not
 * exactly one class, as a separate task. In that case the calling thread waits until every task
 * has reported. A failure for one class is logged and does not stop the others.
 */
package com.jalderia.platform.commons;

import net.cyan.commons.util.MutableInteger;
import net.cyan.commons.util.StringUtils;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.fulltext.FullTextIndexGenerator;

/**
 * 生成全文检索索引的类，有多个类时可并行生成索引
 *
 */
public abstract class IndexGenerator extends FullTextIndexGenerator implements Runnable
{
    private Class<?>[] classes;

    private String manager = "";

    private boolean parallel;

    protected IndexGenerator()
    {
    }

    protected void setManager(String manager)
    {
        this.manager = manager;
    }

    protected String getManager()
    {
        return manager;
    }

    protected boolean isParallel()
    {
        return parallel;
    }

    protected void setParallel(boolean parallel)
    {
        this.parallel = parallel;
    }

    protected void setClasses(Class<?>... classes)
    {
        this.classes = classes;
    }

    protected Class<?>[] getClasses()
    {
        return classes;
    }

    public void run()
    {
        try
        {
            PersistenceManager manager = PersistenceManager.getManager(this.manager);
            // With exactly one class the parallel path is skipped. With zero classes, parallel
            // mode starts nothing and the wait loop ends at once because 0 < 0 is false. A null
            // array throws here and is logged by the outer catch.
            if (classes.length != 1 && parallel)
            {
                // Shared counter of finished tasks, also used as the monitor the waiting thread
                // sleeps on.
                final MutableInteger i = new MutableInteger();
                for (final Class<?> c : classes)
                {
                    Tools.run(() ->
                    {
                        try
                        {
                            indexFullText(c, manager);
                        }
                        catch (Throwable ex)
                        {
                            Tools.log(ex);
                        }

                        // Each task counts itself even after a logged failure, so the waiter
                        // cannot hang on a class that failed.
                        synchronized (i)
                        {
                            i.incrementAndGet();
                            i.notify();
                        }
                    });
                }

                // 等待所有并行任务完成
                synchronized (i)
                {
                    // For three classes the loop waits until the counter reaches 3. Re-checking
                    // after each wake-up covers spurious wake-ups, and an interrupt is ignored so
                    // waiting goes on.
                    while (i.get() < classes.length)
                        try
                        {
                            i.wait();
                        }
                        catch (InterruptedException ignored)
                        {
                        }
                }
            }
            else
            {
                for (Class<?> c : classes)
                {
                    try
                    {
                        indexFullText(c, manager);
                    }
                    catch (Throwable ex)
                    {
                        Tools.log(ex);
                    }
                }
            }
            // Reached only after every class has been handled, in both modes.
            Tools.debug("full text index finish " + StringUtils.concat(classes, ",",
                new StringBuilder(), Class::getName));
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
