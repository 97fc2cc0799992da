// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

import java.sql.Connection;

import net.cyan.commons.transaction.TransactionMode;
import net.cyan.thunwind.dialect.Dialect;
import net.cyan.thunwind.meta.TableInfo;

/**
 * The session that a DAO gives outside a transaction: one per thread, bound to it by its manager until it is
 * closed. It holds no Hibernate session; its JDBC connection (opened on first use, in auto-commit mode, outside
 * the connection pool so that an unclosed one cannot exhaust the pool) is kept for the thread and reused.
 */
public class LooseSession extends RealSession
{
    private final PersistenceManager manager;

    private Connection connection;

    LooseSession(PersistenceManager manager)
    {
        this.manager = manager;
    }

    public PersistenceManager getManager()
    {
        return manager;
    }

    /**
     * The thread's auto-commit connection (closed with this session).
     */
    public synchronized Connection getConnection() throws Exception
    {
        if (connection == null || connection.isClosed())
            connection = manager.openConnection();
        return connection;
    }

    public Dialect getDialect()
    {
        return manager.getDialect();
    }

    /**
     * Reads the structure of a table in a short transaction of its own.
     */
    public TableInfo getTableInfo(final String tableName) throws Exception
    {
        return manager.transaction(TransactionMode.required, () -> manager.currentSession().getTableInfo(tableName));
    }

    public void setCacheQuery(boolean cacheQuery)
    {
    }

    /**
     * Closes the connection and unbinds this session from the thread.
     */
    public synchronized void close() throws Exception
    {
        manager.unbind(this);
        if (connection != null && !connection.isClosed())
            connection.close();
        connection = null;
    }
}
