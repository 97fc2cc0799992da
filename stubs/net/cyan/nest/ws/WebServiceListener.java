// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.ws;

import net.cyan.nest.ws.wsdl.WsdlOperation;

/**
 * Listens to the outgoing web service calls; implementations are registered as beans for this type.
 */
public interface WebServiceListener
{
    /**
     * Called before a request is sent.
     *
     * @param webServiceCall the client making the call
     * @param operation      the called operation
     * @param service        the client object, may be null
     * @param input          the request bytes
     */
    void beforeCall(WebServiceCall webServiceCall, WsdlOperation operation, Object service, byte[] input);

    /**
     * Called after a response is received.
     *
     * @param webServiceCall the client that made the call
     * @param operation      the called operation
     * @param service        the client object, may be null
     * @param output         the response bytes
     * @param responseCode   the HTTP response code
     * @param consume        elapsed time of the call in milliseconds
     */
    void afterCall(WebServiceCall webServiceCall, WsdlOperation operation, Object service, byte[] output,
                   int responseCode, long consume);
}
