// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.map;

/**
 * The mapping of an entity field to a table column.
 */
public class ColumnMap
{
    private static final String RUNTIME = "stand-in: runtime not yet written";

    /**
     * Name of the mapped field.
     */
    public String getField()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Type of the mapped field.
     */
    public Class<?> getType()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * The encryptor of the column, or null when it is stored plain.
     */
    public FieldEncryptor getEncryptor()
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Reads the field value from the entity.
     */
    public Object get(Object entity) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }

    /**
     * Writes the field value into the entity.
     */
    public void set(Object entity, Object value) throws Exception
    {
        throw new UnsupportedOperationException(RUNTIME);
    }
}
