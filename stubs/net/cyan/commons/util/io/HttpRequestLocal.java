// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.io;

/**
 * The context of the HTTP request the current thread is serving.
 */
public class HttpRequestLocal
{
    private static final ThreadLocal<Object> CURRENT = new ThreadLocal<>();

    public static Object get()
    {
        return CURRENT.get();
    }

    public static void set(Object context)
    {
        if (context == null)
            CURRENT.remove();
        else
            CURRENT.set(context);
    }
}
