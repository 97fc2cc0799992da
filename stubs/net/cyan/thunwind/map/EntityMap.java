// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.map;

import java.util.List;

/**
 * The mapping of an entity class to its table.
 *
 * @param <T> the entity class
 */
public class EntityMap<T>
{
    private static final String RUNTIME = "stand-in: runtime not yet written";

    public Class<T> getType()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Name of the mapped table.
     */
    public String getTable()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * The column mappings of the key fields, in key order.
     */
    public List<ColumnMap> getKeyFields()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * The member mappings of the given kind (e.g. ColumnMap).
     */
    public <M> List<M> getMembers(Class<M> kind)
    {
        throw new UnsupportedOperationException(RUNTIME);
    }
}
