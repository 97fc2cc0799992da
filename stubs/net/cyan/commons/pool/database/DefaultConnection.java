// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.pool.database;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.cyan.commons.pool.Pool;

/**
 * The framework's own database connections, drawn from named pools. The persistence layer's pooled connections
 * are recorded in the default pool while a thread holds them ({@link TrackedConnectionProvider}), each with the
 * thread, where it was taken and the last SQL it ran.
 */
public class DefaultConnection
{
    private static final Map<String, Pool> POOLS = new ConcurrentHashMap<>();

    private static final Map<Connection, Pool.Item> USES = new ConcurrentHashMap<>();

    private static final ThreadLocal<DefaultConnection> CURRENT = new ThreadLocal<>();

    private static final AtomicInteger IDS = new AtomicInteger();

    private volatile String lastState;

    private DefaultConnection()
    {
    }

    /**
     * The last SQL run on the connection.
     */
    public String getLastState()
    {
        return lastState;
    }

    /**
     * The pool of that name (the default pool for null), created empty when first asked.
     */
    public static Pool getPool(String name)
    {
        return POOLS.computeIfAbsent(name == null ? "" : name, n -> new Uses());
    }

    /**
     * Records that the current thread took the connection from the default pool.
     */
    static void taken(Connection connection)
    {
        DefaultConnection use = new DefaultConnection();
        // where it was taken: the stack without Hibernate's and this pool's own frames
        StackTraceElement[] traces = java.util.Arrays.stream(Thread.currentThread().getStackTrace())
                .filter(e -> !e.getClassName().startsWith("org.hibernate.")
                        && !e.getClassName().startsWith(DefaultConnection.class.getPackage().getName()))
                .toArray(StackTraceElement[]::new);
        Pool.Item item = new Pool.Item(IDS.incrementAndGet(), use, Thread.currentThread(), traces);
        USES.put(connection, item);
        CURRENT.set(use);
        ((Uses) getPool("")).add(item);
    }

    /**
     * Records that the connection went back to the default pool.
     */
    static void returned(Connection connection)
    {
        Pool.Item item = USES.remove(connection);
        if (item != null)
        {
            ((Uses) getPool("")).remove(item);
            if (CURRENT.get() == item.getObj())
                CURRENT.remove();
        }
    }

    /**
     * Notes the SQL the current thread runs on the connection it holds.
     */
    static void executing(String sql)
    {
        DefaultConnection use = CURRENT.get();
        if (use != null)
            use.lastState = sql;
    }

    /**
     * A pool that lets this class record its uses.
     */
    private static final class Uses extends Pool
    {
        void add(Item item)
        {
            addUse(item);
        }

        void remove(Item item)
        {
            removeUse(item);
        }
    }
}
