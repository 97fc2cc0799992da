// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

/**
 * Describes one method of a restful client: its name and the HTTP method it is called with.
 */
public class CallMethod
{
    private final String methodName;

    private final HttpMethod httpMethod;

    public CallMethod(String methodName, HttpMethod httpMethod)
    {
        this.methodName = methodName;
        this.httpMethod = httpMethod;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public HttpMethod getHttpMethod()
    {
        return httpMethod;
    }
}
