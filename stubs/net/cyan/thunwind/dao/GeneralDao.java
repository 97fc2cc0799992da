// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.dao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.Session;
import net.cyan.thunwind.meta.TableInfo;

/**
 * Base of the data access objects. Project DAOs extend it as abstract classes whose abstract methods
 * carry query annotations (OQL, OQLUpdate, SQL, SQLUpdate, LoadByKey, GetByField) and are implemented
 * by the persistence runtime; the concrete methods here give entity operations and ad hoc queries.
 * Positional query parameters are written :1, ?1 or a bare ":" in the query text.
 */
public abstract class GeneralDao
{
    private static final String RUNTIME = "stand-in: runtime not yet written";

    private boolean nativeSql;

    private int pageNo;

    private int pageSize;

    private int totalCount;

    protected GeneralDao()
    {
    }

    /**
     * Loads the entity of the given type by its key (several values for a composite key), or null.
     */
    public <T> T load(Class<T> type, Object... keys) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Gets the entity of the given type by its key, or null if there is none.
     */
    public <T> T get(Class<T> type, Object... keys) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Locks the row of the entity of the given type with the given key until the transaction ends.
     */
    public void lock(Class<?> type, Object... keys) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Inserts a new entity.
     */
    public void add(Object entity) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Updates an existing entity.
     */
    public void update(Object entity) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Inserts the entity, or updates it when a row with its key exists.
     */
    public void save(Object entity) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Deletes the entity; returns whether a row was removed.
     */
    public boolean delete(Object entity) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Deletes the entity of the given type with the given key; returns whether a row was removed.
     */
    public boolean delete(Class<?> type, Object... keys) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an object query; args are the positional parameters, or one map of named parameters.
     */
    public <T> List<T> oqlQuery(String oql, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an object query whose rows are converted to the given type.
     */
    public <T> List<T> oqlQuery(String oql, Class<? super T> resultType, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an object query and returns its first row, or null.
     */
    public <T> T oqlQueryFirst(String oql, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an object query and returns its first row converted to the given type, or null.
     */
    public <T> T oqlQueryFirst(String oql, Class<T> resultType, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an object update or delete statement; returns the number of rows changed.
     */
    public int executeOql(String oql, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an SQL query.
     */
    public <T> List<T> sqlQuery(String sql, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an SQL query whose rows are converted to the given type (a bean class, Map, ...).
     */
    public <T> List<T> sqlQuery(String sql, Class<? super T> resultType, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an SQL query and returns the first row (a single column gives its value), or null.
     */
    public <T> T sqlQueryFirst(String sql, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an SQL query and returns the first row converted to the given type, or null.
     */
    public <T> T sqlQueryFirst(String sql, Class<T> resultType, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an SQL update statement; returns the number of rows changed.
     */
    public int executeSql(String sql, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Runs an SQL statement as it is written, without translation by the dialect; returns the
     * number of rows changed.
     */
    public int executeNativeSql(String sql, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Inserts a row of column values into the table.
     */
    public void sqlInsert(String table, Map<String, ?> values) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Updates the row of the table with the given key column values, or inserts it when absent.
     */
    public void sqlInsertOrUpdate(String table, Map<String, ?> values, Map<String, ?> keys) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Sets the column values of the rows of the table that meet the condition; returns the number
     * of rows changed.
     */
    public int sqlUpdate(String table, String condition, Map<String, ?> values, Object... args) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Whether the SQL run by this DAO is passed to the database untranslated by the dialect.
     */
    public void setNativeSql(boolean nativeSql)
    {
        this.nativeSql = nativeSql;
    }

    /**
     * Page (from 1) that the next list query of this DAO returns; 0 or less returns all rows.
     */
    public void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /**
     * Total row count of the last paged query of this DAO.
     */
    public int getTotalCount()
    {
        return totalCount;
    }

    protected void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    /**
     * The session of the current thread and transaction.
     */
    public Session getSession() throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * The persistence manager this DAO works with.
     */
    public PersistenceManager getManager() throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * The JDBC connection of the current session.
     */
    public Connection getConnection() throws Exception
    {
        return getSession().getConnection();
    }

    /**
     * Reads the structure of a table from the database.
     */
    public TableInfo getTableInfo(String tableName) throws Exception
    {
        return getSession().getTableInfo(tableName);
    }
}
