// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.lang.reflect.Method;

import net.cyan.arachne.annotation.Service;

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

    /**
     * Returns the http method the service accepts (its @Service, or that of the method it overrides).
     */
    public HttpMethod getHttpMethod()
    {
        Service service = PageClass.findService(method);
        return service == null ? HttpMethod.all : service.method();
    }
}
