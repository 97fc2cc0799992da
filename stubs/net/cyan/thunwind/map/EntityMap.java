// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping of an entity class to its table.
 *
 * @param <T> the entity class
 */
public class EntityMap<T>
{
    private final Class<T> type;

    private final String table;

    private final List<ColumnMap> keyFields;

    private final List<ColumnMap> columns;

    private final Class<?> idClass;

    public EntityMap(Class<T> type, String table, List<ColumnMap> keyFields, List<ColumnMap> columns, Class<?> idClass)
    {
        this.idClass = idClass;
        this.type = type;
        this.table = table;
        this.keyFields = keyFields;
        this.columns = columns;
    }

    public Class<T> getType()
    {
        return type;
    }

    /**
     * The class of the identifier: the key field's type, or a generated class holding the fields of a composite key.
     */
    public Class<?> getIdClass()
    {
        return idClass;
    }

    /**
     * Name of the mapped table.
     */
    public String getTable()
    {
        return table;
    }

    /**
     * The column mappings of the key fields, in key order.
     */
    public List<ColumnMap> getKeyFields()
    {
        return keyFields;
    }

    /**
     * The member mappings of the given kind (ColumnMap gives the plain columns, keys included).
     */
    public <M> List<M> getMembers(Class<M> kind)
    {
        List<M> members = new ArrayList<M>();
        for (ColumnMap column : columns)
        {
            if (kind.isInstance(column))
                members.add(kind.cast(column));
        }
        return members;
    }

    /**
     * The column mapping of the field, or null.
     */
    public ColumnMap getColumn(String field)
    {
        for (ColumnMap column : columns)
        {
            if (column.getField().equals(field))
                return column;
        }
        return null;
    }
}
