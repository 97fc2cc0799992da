// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.importers;

import java.util.LinkedHashMap;
import java.util.Map;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * Imports rows of a file as entities of type T (keyed by K), mapping column titles to fields.
 */
public class CrudEntityImportor<T, K>
{
    private final Map<String, String> columnMap = new LinkedHashMap<String, String>();

    /**
     * Maps the column with the given title to an entity field.
     */
    public void addColumnMap(String title, String field)
    {
        columnMap.put(title, field);
    }

    /**
     * Saves one imported entity; subclasses override it to adjust the entity first.
     */
    protected void save(T entity, DataRecord record) throws Exception
    {
        new GeneralDao()
        {
        }.save(entity);
    }
}
