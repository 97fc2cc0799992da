// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * The query language a query crud is written in.
 */
public enum QueryType
{
    oql,
    sql
}
