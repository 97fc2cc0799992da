// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.map;

import java.lang.reflect.Field;

/**
 * The mapping of an entity field to a table column.
 */
public class ColumnMap
{
    private final Field field;

    private final String column;

    public ColumnMap(Field field, String column)
    {
        this.field = field;
        this.column = column;
        field.setAccessible(true);
    }

    /**
     * Name of the mapped field.
     */
    public String getField()
    {
        return field.getName();
    }

    /**
     * Name of the column.
     */
    public String getColumn()
    {
        return column;
    }

    /**
     * The annotation of the field, or null.
     */
    public <A extends java.lang.annotation.Annotation> A getAnnotation(Class<A> type)
    {
        return field.getAnnotation(type);
    }

    /**
     * Type of the mapped field.
     */
    public Class<?> getType()
    {
        return field.getType();
    }

    /**
     * The encryptor of the column, or null when it is stored plain (the stand-in stores every column plain).
     */
    public FieldEncryptor getEncryptor()
    {
        return null;
    }

    /**
     * Reads the field value from the entity.
     */
    public Object get(Object entity) throws Exception
    {
        return field.get(entity);
    }

    /**
     * Writes the field value into the entity.
     */
    public void set(Object entity, Object value) throws Exception
    {
        field.set(entity, value);
    }
}
