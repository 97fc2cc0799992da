// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

import java.sql.Connection;

import net.cyan.thunwind.dialect.Dialect;
import net.cyan.thunwind.meta.TableInfo;

/**
 * A unit of work with the database, bound to the current thread by its persistence manager.
 */
public interface Session
{
    PersistenceManager getManager();

    Connection getConnection() throws Exception;

    Dialect getDialect();

    /**
     * Reads the structure of a table from the database.
     */
    TableInfo getTableInfo(String tableName) throws Exception;

    /**
     * Whether query results are cached within this session.
     */
    void setCacheQuery(boolean cacheQuery);

    void close() throws Exception;
}
