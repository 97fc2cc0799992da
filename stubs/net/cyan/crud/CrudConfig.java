// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * Global crud settings: the persistence dialect in use and the context of the current request.
 */
public class CrudConfig
{
    private CrudConfig()
    {
    }

    /**
     * The dialect that tells cruds how entities are keyed and linked.
     */
    public static PersistenceDialect getPersistenceDialect()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * The crud context of the current request.
     */
    public static CrudContext getContext()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
