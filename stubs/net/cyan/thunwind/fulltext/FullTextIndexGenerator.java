// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.fulltext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.map.ColumnMap;

/**
 * Base of the jobs that build the full-text index of entity classes. This stand-in keeps the index in memory: for
 * each indexed entity class, the text of each row (its text fields, a line each) by the row's key, as of the last
 * run of its job; {@link #search} reads it for the searches' {@code match(...)} conditions.
 */
public abstract class FullTextIndexGenerator
{
    private static final Map<Class<?>, Map<Object, String>> INDEX = new ConcurrentHashMap<Class<?>, Map<Object, String>>();

    protected FullTextIndexGenerator()
    {
    }

    /**
     * Builds the full-text index of all rows of the entity class in the given manager.
     */
    protected void indexFullText(Class<?> type, PersistenceManager manager) throws Exception
    {
        List<ColumnMap> keys = manager.getEntityMap(type).getKeyFields();
        List<Field> texts = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (!Modifier.isStatic(f.getModifiers()) && (f.getType() == String.class || f.getType() == char[].class))
                {
                    f.setAccessible(true);
                    texts.add(f);
                }
            }
        }

        List<?> rows = manager.work(s -> s.createQuery("from " + type.getName()).list());
        Map<Object, String> index = new LinkedHashMap<Object, String>();
        for (Object row : rows)
        {
            List<Object> key = new ArrayList<Object>();
            for (ColumnMap k : keys)
                key.add(k.get(row));
            StringBuilder text = new StringBuilder();
            for (Field f : texts)
            {
                Object value = f.get(row);
                if (value != null)
                    text.append(value instanceof char[] ? new String((char[]) value) : value).append('\n');
            }
            index.put(key.size() == 1 ? key.get(0) : key, text.toString());
        }
        INDEX.put(type, index);
    }

    /**
     * The keys of the indexed rows of the entity class whose text holds every blank-separated word of the query;
     * null when the class has not been indexed.
     */
    public static List<Object> search(Class<?> type, String query)
    {
        Map<Object, String> index = INDEX.get(type);
        if (index == null)
            return null;
        List<String> words = query == null ? new ArrayList<String>() : Arrays.asList(query.trim().split("\\s+"));
        List<Object> keys = new ArrayList<Object>();
        for (Map.Entry<Object, String> e : index.entrySet())
        {
            if (words.stream().allMatch(w -> e.getValue().contains(w)))
                keys.add(e.getKey());
        }
        return keys;
    }
}
