// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * Sort direction of an order-by; the constant names are the query keywords.
 */
public enum OrderType
{
    asc,
    desc
}
