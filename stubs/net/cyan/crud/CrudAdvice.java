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

    public static void before(Object crud) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public static void after(Object crud, Object result) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public static void catchHandle(Object crud, Throwable ex) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public static void finallyHandle(Object crud)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
