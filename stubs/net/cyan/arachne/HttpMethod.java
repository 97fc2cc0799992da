// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * The http methods a service accepts.
 */
public enum HttpMethod
{
    all,
    get,
    post
}
