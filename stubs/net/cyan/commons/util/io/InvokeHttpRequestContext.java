// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.io;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.Inputable;

/**
 * An HTTP request being served by a call to a method of a class, with its body.
 */
public class InvokeHttpRequestContext
{
    private final HttpServletRequest request;

    private final Class<?> invokeClass;

    private final Method invokeMethod;

    private final Inputable requestBody;

    public InvokeHttpRequestContext(HttpServletRequest request, Class<?> invokeClass, Method invokeMethod,
            Inputable requestBody)
    {
        this.request = request;
        this.invokeClass = invokeClass;
        this.invokeMethod = invokeMethod;
        this.requestBody = requestBody;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public Class<?> getInvokeClass()
    {
        return invokeClass;
    }

    public Method getInvokeMethod()
    {
        return invokeMethod;
    }

    public Inputable getRequestBody()
    {
        return requestBody;
    }
}
