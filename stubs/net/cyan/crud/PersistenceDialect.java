// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

import java.util.List;

/**
 * What cruds need to know about persisted entities: key fields and types, tree links.
 */
public interface PersistenceDialect
{
    /**
     * The type of the entity's key (the key class for a composite key).
     */
    Class<?> getKeyType(Class<?> entityType) throws Exception;

    /**
     * The names of the entity's key fields, in order.
     */
    List<String> getKeyFields(Class<?> entityType) throws Exception;

    /**
     * The key of an entity, converted to keyType when keyType is not null.
     */
    Object getKey(Object entity, Class<?> keyType) throws Exception;

    /**
     * The field holding the children of a tree entity, or null.
     */
    String getChildrenField(Class<?> entityType) throws Exception;

    /**
     * The field holding the parent key of a tree entity, or null.
     */
    String getParentKeyField(Class<?> entityType) throws Exception;
}
