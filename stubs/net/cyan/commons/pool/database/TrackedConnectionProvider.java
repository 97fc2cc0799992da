// Stand-in for the net.cyan framework: the persistence layer's connection pool, recording its connections in use.
package net.cyan.commons.pool.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.engine.jdbc.connections.internal.DriverManagerConnectionProviderImpl;
import org.hibernate.resource.jdbc.spi.StatementInspector;

/**
 * Hibernate's own connection pool whose connections, while a thread holds them, are listed in the default pool
 * of {@link DefaultConnection} (what the connection page shows); its {@link Inspector} notes each SQL as the
 * connection's last.
 */
public class TrackedConnectionProvider extends DriverManagerConnectionProviderImpl
{
    private static final long serialVersionUID = 1L;

    @Override
    public Connection getConnection() throws SQLException
    {
        Connection connection = super.getConnection();
        DefaultConnection.taken(connection);
        return connection;
    }

    @Override
    public void closeConnection(Connection connection) throws SQLException
    {
        DefaultConnection.returned(connection);
        super.closeConnection(connection);
    }

    /**
     * Notes the SQL the current thread runs.
     */
    public static class Inspector implements StatementInspector
    {
        private static final long serialVersionUID = 1L;

        @Override
        public String inspect(String sql)
        {
            DefaultConnection.executing(sql);
            return sql;
        }
    }
}
