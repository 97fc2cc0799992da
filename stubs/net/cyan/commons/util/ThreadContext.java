// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values bound to the current thread.
 */
public class ThreadContext
{
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static Object get(String name)
    {
        return VALUES.get().get(name);
    }

    public static void set(String name, Object value)
    {
        VALUES.get().put(name, value);
    }

    public static void remove(String name)
    {
        VALUES.get().remove(name);
    }
}
