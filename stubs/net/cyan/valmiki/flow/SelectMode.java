// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * How the receivers of a node may be selected.
 */
public enum SelectMode
{
    no
}
