// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

/**
 * How a table is synchronized.
 */
public enum SynchronizeMode
{
    /**
     * The whole table is handled at once, e.g. when it is built in the target.
     */
    table
}
