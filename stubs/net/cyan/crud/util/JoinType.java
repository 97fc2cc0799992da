// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.util;

/**
 * Kind of join added to a crud query; the constant names are the query keywords.
 */
public enum JoinType
{
    inner,
    left
}
