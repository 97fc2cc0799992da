// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.ws;

import java.lang.reflect.Method;

/**
 * Intercepts the incoming SOAP calls of the published web services: picks the services it applies
 * to, declares the SOAP header types, and runs before and after each call.
 */
public interface WebServiceInterceptor
{
    /**
     * Whether this interceptor applies to the given service class.
     */
    boolean accept(Class<?> c);

    /**
     * Whether this interceptor applies to the given method of the service class.
     */
    boolean accept(Class<?> c, Method method);

    /**
     * Type the input SOAP header is bound to, or null for none.
     */
    Class<?> getInputHeaderType(Class<?> c, Method method);

    /**
     * Type of the output SOAP header, or null for none.
     */
    Class<?> getOutputHeaderType(Class<?> c, Method method);

    /**
     * Runs before the service method; an exception stops the call.
     */
    void beforeCall(WsdlSoapInvoke invoke) throws Exception;

    /**
     * Runs after the service method, whether it succeeded or failed.
     */
    void afterCall(WsdlSoapInvoke invoke);

    /**
     * Returns the output SOAP header to send, or null for none.
     */
    Object getOutputHeader(WsdlSoapInvoke invoke);
}
