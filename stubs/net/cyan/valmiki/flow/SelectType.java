// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * Whether one or several of the offered receivers are to be selected.
 */
public enum SelectType
{
    /**
     * the receivers are all taken
     */
    no,

    /**
     * one or several of them are chosen
     */
    multiple
}
