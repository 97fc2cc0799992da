// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

/**
 * Base for call listeners that log each remote call: the request before it is sent and the
 * response after it comes back, with headers and body rendered as strings.
 */
public abstract class AbstractCallLog implements CallListener
{
    /**
     * Logs a request before it is sent.
     *
     * @param serviceCall the client the call is made through
     * @param callMethod  the called method
     * @param url         the full request url
     * @param headers     the request headers as text
     * @param body        the request body as text
     */
    protected abstract void reqLog(ServiceCall serviceCall, CallMethod callMethod, String url, String headers,
                                   String body);

    /**
     * Logs a response after it is received.
     *
     * @param serviceCall  the client the call was made through
     * @param callMethod   the called method
     * @param headers      the response headers as text
     * @param body         the response body as text
     * @param responseCode the HTTP response code
     * @param consume      elapsed time of the call in milliseconds
     */
    protected abstract void respLog(ServiceCall serviceCall, CallMethod callMethod, String headers, String body,
                                    int responseCode, long consume);
}
