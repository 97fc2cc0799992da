// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.collections;

/**
 * A queue whose items are handled one by one on a background thread by {@link #run(Object)};
 * a failure is reported and the next item handled.
 */
public abstract class JobQueue<T>
{
    private final BaseJobQueue queue = new BaseJobQueue(1);

    protected abstract void run(T item) throws Exception;

    public void push(T item)
    {
        queue.push(() ->
        {
            try
            {
                run(item);
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
            }
        });
    }
}
