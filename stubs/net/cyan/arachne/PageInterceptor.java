// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * Intercepts the calls of the service methods of the pages it accepts.
 */
public interface PageInterceptor
{
    /**
     * Tells whether this interceptor handles the request of the context.
     */
    boolean accept(RequestContext context);

    /**
     * Runs before the service method; a non-null result is sent back instead of calling it.
     */
    Object before(RequestContext context) throws Exception;

    /**
     * Runs after the service method; a non-null result replaces the method's result.
     */
    Object after(RequestContext context, Object result) throws Exception;

    /**
     * Runs when the call throws; a non-null result is sent back instead of the error.
     */
    Object catchHandle(RequestContext context, Throwable ex) throws Exception;

    /**
     * Runs at the end of every call.
     */
    void finallyHandle(RequestContext context) throws Exception;

    /**
     * Logs the result of the call.
     */
    void logResult(RequestContext context, Object result) throws Exception;
}
