// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

/**
 * HTTP method of a remote restful call.
 */
public enum HttpMethod
{
    GET,
    POST
}
