// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * The hooks wrapped around a crud call (before, after, on error, finally), callable by hand for
 * work done outside a request.
 */
public class CrudAdvice
{
    private CrudAdvice()
    {
    }

    /**
     * Nothing is prepared before a crud call in this stand-in.
     */
    public static void before(Object crud) throws Exception
    {
    }

    public static void after(Object crud, Object result) throws Exception
    {
    }

    /**
     * The caller handles the error itself; nothing is kept here.
     */
    public static void catchHandle(Object crud, Throwable ex) throws Exception
    {
    }

    public static void finallyHandle(Object crud)
    {
    }
}
