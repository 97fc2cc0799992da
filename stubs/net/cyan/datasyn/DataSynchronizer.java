// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.log.Log;
import net.cyan.commons.util.ObjectFactory;
import net.cyan.thunwind.PersistenceManager;

/**
 * Copies the rows of a synchronizer's tables from a source database to a target, in batches,
 * telling a listener about each batch.
 */
public class DataSynchronizer
{
    private static final int BATCH = 500;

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
     * Runs the synchronization until it is stopped: prepares the struct's tables, then, table by table, takes a
     * batch of the queue, copies each row from the source to the target (a deleted row is deleted there) and
     * removes it from the queue; a row that fails stays queued. Waits a while when nothing was copied.
     */
    public void start()
    {
        stopped = false;
        try (Connection from = PersistenceManager.getManager(struct.getSource()).openConnection();
             Connection to = PersistenceManager.getManager(struct.getTarget()).openConnection())
        {
            struct.initTables();
            SynchronizedListener listener = listenerFactory == null ? null : listenerFactory.create();
            while (!stopped)
            {
                int copied = 0;
                for (SynchronizedInfo info : struct.getTables())
                    copied += synchronize(from, to, info, listener);
                for (int i = 0; copied == 0 && i < 10 && !stopped; i++)
                    Thread.sleep(200);
            }
        }
        catch (Exception ex)
        {
            if (log != null)
                log.error("synchronization stopped", ex);
        }
    }

    private int synchronize(Connection from, Connection to, SynchronizedInfo info, SynchronizedListener listener)
            throws Exception
    {
        String table = info.getTable();
        String queue = struct.getSynSchema() + "." + table;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (Statement statement = from.createStatement();
             ResultSet rs = statement.executeQuery("select * from " + queue + " order by SYNID_ limit " + BATCH))
        {
            while (rs.next())
            {
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                rows.add(row);
            }
        }
        if (rows.isEmpty())
            return 0;

        if (listener instanceof BaseSynchronizedLog)
            ((BaseSynchronizedLog) listener).setTable(table);
        if (listener != null)
            listener.onStart(rows.size());

        int copied = 0;
        String where = " where " + String.join("=? and ", info.getKeys()) + "=?";
        ChangeTrigger.setApplying(true);
        try
        {
            for (Map<String, Object> row : rows)
            {
                try
                {
                    copy(from, to, table, where, info.getKeys(), row);
                    execute(from, "delete from " + queue + " where SYNID_=?", row.get("SYNID_"));
                    copied++;
                }
                catch (SQLException ex)
                {
                    if (listener instanceof BaseSynchronizedLog)
                        ((BaseSynchronizedLog) listener).onError(ex);
                    if (log != null)
                        log.error("row of " + table + " not synchronized: " + row, ex);
                }
            }
        }
        finally
        {
            ChangeTrigger.setApplying(false);
        }

        if (listener != null)
            listener.onEnd();
        return copied;
    }

    private static void copy(Connection from, Connection to, String table, String where, List<String> keys,
                             Map<String, Object> row) throws SQLException
    {
        Object[] keyValues = new Object[keys.size()];
        for (int i = 0; i < keyValues.length; i++)
            keyValues[i] = row.get(keys.get(i).toUpperCase());

        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        if (((Number) row.get("SYNACTION_")).intValue() != 3)
        {
            try (PreparedStatement statement = from.prepareStatement("select * from " + table + where))
            {
                for (int i = 0; i < keyValues.length; i++)
                    statement.setObject(i + 1, keyValues[i]);
                try (ResultSet rs = statement.executeQuery())
                {
                    int n = rs.next() ? rs.getMetaData().getColumnCount() : 0;
                    for (int i = 1; i <= n; i++)
                    {
                        columns.add(rs.getMetaData().getColumnName(i));
                        values.add(rs.getObject(i));
                    }
                }
            }
        }

        if (columns.isEmpty())
        {
            execute(to, "delete from " + table + where, keyValues);
        }
        else
        {
            execute(to, "merge into " + table + "(" + String.join(",", columns) + ") key(" + String.join(",", keys)
                    + ") values(" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        }
    }

    private static void execute(Connection connection, String sql, Object... args) throws SQLException
    {
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < args.length; i++)
                statement.setObject(i + 1, args[i]);
            statement.executeUpdate();
        }
    }

    /**
     * Asks a running synchronization to stop after its current batch.
     */
    public void stop()
    {
        stopped = true;
    }

    /**
     * Builds a table in the target with the structure it has in the source, when the target lacks it. The
     * stand-in has one database for every name, so a table is there when the source has it.
     *
     * @param table the table's setting
     * @throws Exception when a database fails or the source lacks the table
     */
    public void initTable(SynchronizedInfo table) throws Exception
    {
        try (Connection to = PersistenceManager.getManager(target).openConnection();
             ResultSet rs = to.getMetaData().getTables(null, to.getSchema(), table.getTable(), null))
        {
            if (!rs.next())
                throw new SQLException("no table " + table.getTable() + " in " + source);
        }
    }
}
