// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.cyan.thunwind.dialect.Dialect;
import net.cyan.thunwind.meta.ColumnInfo;
import net.cyan.thunwind.meta.PrimaryKeyConstraint;
import net.cyan.thunwind.meta.TableInfo;

/**
 * The session of a transaction: a Hibernate session bound to the thread by its manager.
 */
public class HibernateSession extends RealSession
{
    private final PersistenceManager manager;

    private final org.hibernate.Session session;

    HibernateSession(PersistenceManager manager, org.hibernate.Session session)
    {
        this.manager = manager;
        this.session = session;
    }

    public org.hibernate.Session getHibernateSession()
    {
        return session;
    }

    public PersistenceManager getManager()
    {
        return manager;
    }

    /**
     * The JDBC connection of the transaction (closed with it).
     */
    public Connection getConnection() throws Exception
    {
        return session.doReturningWork(connection -> connection);
    }

    public Dialect getDialect()
    {
        return manager.getDialect();
    }

    /**
     * Reads the columns and primary key of a table from the database metadata, or null if there is no such table.
     * A name without a schema is looked up in the connection's schema.
     */
    public TableInfo getTableInfo(String tableName) throws Exception
    {
        DatabaseMetaData meta = getConnection().getMetaData();
        int dot = tableName.indexOf('.');
        String schema = dot < 0 ? getConnection().getSchema() : tableName.substring(0, dot).toUpperCase();
        String table = null;
        for (String name : new String[]{tableName.substring(dot + 1), tableName.substring(dot + 1).toUpperCase(),
                tableName.substring(dot + 1).toLowerCase()})
        {
            try (ResultSet rs = meta.getTables(null, schema, name, null))
            {
                if (table == null && rs.next())
                    table = name;
            }
        }
        if (table == null)
            return null;
        TableInfo info = new TableInfo(tableName, false);
        try (ResultSet rs = meta.getColumns(null, schema, table, null))
        {
            while (rs.next())
                info.addColumn(new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME")));
        }
        List<String> keys = new ArrayList<String>();
        String keyName = null;
        try (ResultSet rs = meta.getPrimaryKeys(null, schema, table))
        {
            while (rs.next())
            {
                keys.add(rs.getString("COLUMN_NAME"));
                keyName = rs.getString("PK_NAME");
            }
        }
        if (!keys.isEmpty())
            info.addConstraint(new PrimaryKeyConstraint(keyName, keys.toArray(new String[0])));
        return info;
    }

    public void setCacheQuery(boolean cacheQuery)
    {
    }

    /**
     * Ends the transaction by rolling it back (a session left open at the end of a request) and unbinds it.
     */
    public void close() throws Exception
    {
        if (session.getTransaction().isActive())
            session.getTransaction().rollback();
        session.close();
        manager.unbind(this);
    }
}
