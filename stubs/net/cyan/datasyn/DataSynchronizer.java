// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import net.cyan.commons.log.Log;
import net.cyan.commons.util.ObjectFactory;

/**
 * Copies the rows of a synchronizer's tables from a source database to a target, in batches,
 * telling a listener about each batch.
 */
public class DataSynchronizer
{
    private SynchronizedStruct struct;

    private String source;

    private String target;

    private Log log;

    private boolean parallel;

    private int parallelRecordCount;

    private int maxThread;

    private ObjectFactory<SynchronizedListener> listenerFactory;

    private volatile boolean stopped;

    /**
     * @param struct the tables to synchronize
     * @param log    the log to write to
     */
    public DataSynchronizer(SynchronizedStruct struct, Log log)
    {
        this.struct = struct;
        this.log = log;
    }

    /**
     * @param source   the source database name, empty for the main one
     * @param target   the target database name, empty for the main one
     * @param log      the log to write to, or null
     * @param parallel whether batches run on several threads
     */
    public DataSynchronizer(String source, String target, Log log, boolean parallel)
    {
        this.source = source;
        this.target = target;
        this.log = log;
        this.parallel = parallel;
    }

    public SynchronizedStruct getStruct()
    {
        return struct;
    }

    public String getSource()
    {
        return source;
    }

    public String getTarget()
    {
        return target;
    }

    public boolean isParallel()
    {
        return parallel;
    }

    public void setParallel(boolean parallel)
    {
        this.parallel = parallel;
    }

    /**
     * Batches of at least this many rows are split over threads when parallel.
     */
    public int getParallelRecordCount()
    {
        return parallelRecordCount;
    }

    public void setParallelRecordCount(int parallelRecordCount)
    {
        this.parallelRecordCount = parallelRecordCount;
    }

    public int getMaxThread()
    {
        return maxThread;
    }

    public void setMaxThread(int maxThread)
    {
        this.maxThread = maxThread;
    }

    /**
     * Makes a new listener for each run.
     */
    public ObjectFactory<SynchronizedListener> getListenerFactory()
    {
        return listenerFactory;
    }

    public void setListenerFactory(ObjectFactory<SynchronizedListener> listenerFactory)
    {
        this.listenerFactory = listenerFactory;
    }

    public boolean isStopped()
    {
        return stopped;
    }

    /**
     * Runs the synchronization until it is stopped.
     */
    public void start()
    {
        stopped = false;
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Asks a running synchronization to stop after its current batch.
     */
    public void stop()
    {
        stopped = true;
    }

    /**
     * Builds a table in the target with the structure it has in the source.
     *
     * @param table the table's setting
     * @throws Exception when a database fails
     */
    public void initTable(SynchronizedInfo table) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
