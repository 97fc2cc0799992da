// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.lang.reflect.Method;

/**
 * The service method of a page that a request calls.
 */
public class PageMethod
{
    private final Method method;

    public PageMethod(Method method)
    {
        this.method = method;
    }

    public Method getMethod()
    {
        return method;
    }
}
