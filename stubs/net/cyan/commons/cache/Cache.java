// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named key/value cache; entries may be given a lifetime in seconds.
 */
public class Cache<K, V>
{
    private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

    private static final class Entry<V>
    {
        final V value;

        final long expires;

        Entry(V value, long expires)
        {
            this.value = value;
            this.expires = expires;
        }
    }

    /**
     * The cached value, or null when absent or expired.
     */
    public V getCache(K key)
    {
        Entry<V> entry = entries.get(key);
        if (entry == null)
            return null;
        if (entry.expires > 0 && entry.expires < System.currentTimeMillis())
        {
            entries.remove(key, entry);
            return null;
        }

        return entry.value;
    }

    public void set(K key, V value)
    {
        entries.put(key, new Entry<>(value, 0));
    }

    /**
     * Stores the value for the given number of seconds.
     */
    public void set(K key, V value, int timeout)
    {
        entries.put(key, new Entry<>(value, timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0));
    }

    /**
     * Replaces the value, keeping the lifetime the entry was given (none if it was absent).
     */
    public void update(K key, V value)
    {
        entries.compute(key, (k, old) -> new Entry<>(value, old == null ? 0 : old.expires));
    }

    public void remove(K key)
    {
        entries.remove(key);
    }

    public Collection<K> getKeys()
    {
        return new ArrayList<>(entries.keySet());
    }
}
