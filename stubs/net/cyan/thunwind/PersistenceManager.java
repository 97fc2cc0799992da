// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

import net.cyan.thunwind.dialect.Dialect;
import net.cyan.thunwind.fulltext.FullTextEngine;
import net.cyan.thunwind.map.EntityMap;

/**
 * Manages one configured database: its dialect, entity mappings, sessions and full-text index.
 * Managers are looked up by name; "" is the default one.
 */
public class PersistenceManager
{
    private static final String RUNTIME = "stand-in: runtime not yet written";

    public static PersistenceManager getManager(String name)
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * The session bound to the current thread, or null.
     */
    public Session currentSession()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    public Dialect getDialect()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * The mapping of the entity class to its table.
     */
    public <T> EntityMap<T> getEntityMap(Class<T> type) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    public FullTextEngine getFullTextIndexEngine()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }
}
