// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.pool.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.commons.pool.Pool;

/**
 * The framework's own database connections, drawn from named pools.
 */
public class DefaultConnection
{
    private static final Map<String, Pool> POOLS = new ConcurrentHashMap<>();

    /**
     * The pool of that name (the default pool for null), created empty when first asked.
     */
    public static Pool getPool(String name)
    {
        return POOLS.computeIfAbsent(name == null ? "" : name, n -> new Pool());
    }
}
