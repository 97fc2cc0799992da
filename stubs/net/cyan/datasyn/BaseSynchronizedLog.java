// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import net.cyan.commons.log.Log;

/**
 * A listener that keeps the progress of the current batch: the table it belongs to, how many rows
 * it has and how many of them failed. Subclasses add their own bookkeeping and call super.
 */
public class BaseSynchronizedLog implements SynchronizedListener
{
    /**
     * The table of the current batch.
     */
    protected String table;

    /**
     * How many rows the current batch has.
     */
    protected int count;

    /**
     * How many rows of the current batch failed.
     */
    protected int errorCount;

    protected Log log;

    /**
     * @param table the first table, or null when the synchronizer sets it
     * @param log   the log to write to
     */
    public BaseSynchronizedLog(String table, Log log)
    {
        this.table = table;
        this.log = log;
    }

    public String getTable()
    {
        return table;
    }

    public void setTable(String table)
    {
        this.table = table;
    }

    /**
     * Counts one failed row of the current batch.
     */
    public void onError(Throwable ex)
    {
        errorCount++;
    }

    @Override
    public void onStart(int count)
    {
        this.count = count;
        this.errorCount = 0;
    }

    @Override
    public void onEnd()
    {
    }
}
