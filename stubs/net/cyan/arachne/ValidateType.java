// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * How a service validates the request's parameters before it runs.
 */
public enum ValidateType
{
    none,
    all
}
