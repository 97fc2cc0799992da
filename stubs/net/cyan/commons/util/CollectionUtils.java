// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection helpers: emptiness tests, mapping, filtering, searching and sorting with callbacks
 * that may throw.
 */
public class CollectionUtils
{
    /**
     * A mapping callback that may throw E.
     */
    @FunctionalInterface
    public interface Mapper<T, R, E extends Exception>
    {
        R apply(T item) throws E;
    }

    /**
     * A test callback that may throw E.
     */
    @FunctionalInterface
    public interface Tester<T, E extends Exception>
    {
        boolean test(T item) throws E;
    }

    public static boolean isEmpty(Collection<?> c)
    {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m)
    {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a)
    {
        return a == null || a.length == 0;
    }

    /**
     * Null, an empty collection, map or array (of any component type) is empty.
     */
    public static boolean isEmpty(Object o)
    {
        if (o == null)
            return true;
        if (o instanceof Collection)
            return ((Collection<?>) o).isEmpty();
        if (o instanceof Map)
            return ((Map<?, ?>) o).isEmpty();
        if (o.getClass().isArray())
            return Array.getLength(o) == 0;

        return false;
    }

    public static boolean isNotEmpty(Collection<?> c)
    {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m)
    {
        return !isEmpty(m);
    }

    public static boolean isNotEmpty(Object[] a)
    {
        return !isEmpty(a);
    }

    public static boolean isNotEmpty(Object o)
    {
        return !isEmpty(o);
    }

    public static boolean contains(Object[] array, Object o)
    {
        if (array == null)
            return false;

        for (Object item : array)
        {
            if (o == null ? item == null : o.equals(item))
                return true;
        }

        return false;
    }

    public static boolean contains(Collection<?> c, Object o)
    {
        return c != null && c.contains(o);
    }

    public static <T, R, E extends Exception> List<R> map(Collection<T> c, Mapper<? super T, ? extends R, E> mapper)
            throws E
    {
        if (c == null)
            return null;

        List<R> result = new ArrayList<R>(c.size());
        for (T item : c)
            result.add(mapper.apply(item));

        return result;
    }

    public static <T, R, E extends Exception> List<R> map(T[] a, Mapper<? super T, ? extends R, E> mapper) throws E
    {
        if (a == null)
            return null;

        List<R> result = new ArrayList<R>(a.length);
        for (T item : a)
            result.add(mapper.apply(item));

        return result;
    }

    public static <T, E extends Exception> List<T> filter(Collection<T> c, Tester<? super T, E> tester) throws E
    {
        if (c == null)
            return null;

        List<T> result = new ArrayList<T>();
        for (T item : c)
        {
            if (tester.test(item))
                result.add(item);
        }

        return result;
    }

    public static <T, E extends Exception> T findFirst(Collection<T> c, Tester<? super T, E> tester) throws E
    {
        if (c != null)
        {
            for (T item : c)
            {
                if (tester.test(item))
                    return item;
            }
        }

        return null;
    }

    public static <T, E extends Exception> T findFirst(T[] a, Tester<? super T, E> tester) throws E
    {
        if (a != null)
        {
            for (T item : a)
            {
                if (tester.test(item))
                    return item;
            }
        }

        return null;
    }

    public static <T, E extends Exception> boolean any(Collection<T> c, Tester<? super T, E> tester) throws E
    {
        return findFirst(c, tester) != null;
    }

    /**
     * Sorts the list in place by the key each item maps to; null keys sort first, numbers of different classes
     * (an Integer 0 among Doubles) by their value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T, E extends Exception> void sortBy(List<T> list, Mapper<? super T, ?, E> key, boolean desc)
            throws E
    {
        List<Object[]> pairs = new ArrayList<Object[]>(list.size());
        for (T item : list)
            pairs.add(new Object[]{key.apply(item), item});

        pairs.sort((a, b) ->
        {
            Comparable ka = (Comparable) a[0];
            Comparable kb = (Comparable) b[0];
            int r = ka == null ? (kb == null ? 0 : -1) : (kb == null ? 1 : ka instanceof Number && kb instanceof Number
                    && ka.getClass() != kb.getClass() ? Double.compare(((Number) ka).doubleValue(),
                    ((Number) kb).doubleValue()) : ka.compareTo(kb));
            return desc ? -r : r;
        });

        for (int i = 0; i < pairs.size(); i++)
            list.set(i, (T) pairs.get(i)[1]);
    }

    /**
     * A read-mostly map whose subclasses answer isEmpty, containsKey, get and put; the other
     * operations are not supported.
     */
    public abstract static class SimpleMap implements Map<String, Object>
    {
        public int size()
        {
            throw new UnsupportedOperationException("SimpleMap.size");
        }

        public boolean containsValue(Object value)
        {
            throw new UnsupportedOperationException("SimpleMap.containsValue");
        }

        public Object remove(Object key)
        {
            throw new UnsupportedOperationException("SimpleMap.remove");
        }

        public void putAll(Map<? extends String, ?> m)
        {
            for (Map.Entry<? extends String, ?> entry : m.entrySet())
                put(entry.getKey(), entry.getValue());
        }

        public void clear()
        {
            throw new UnsupportedOperationException("SimpleMap.clear");
        }

        public Set<String> keySet()
        {
            throw new UnsupportedOperationException("SimpleMap.keySet");
        }

        public Collection<Object> values()
        {
            throw new UnsupportedOperationException("SimpleMap.values");
        }

        public Set<Map.Entry<String, Object>> entrySet()
        {
            throw new UnsupportedOperationException("SimpleMap.entrySet");
        }
    }
}
