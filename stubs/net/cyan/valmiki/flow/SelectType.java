// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * Whether one or several of the offered receivers are to be selected.
 */
public enum SelectType
{
    no
}
