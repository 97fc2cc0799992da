// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * Horizontal alignment of a column's cells.
 */
public enum Align
{
    left,
    center,
    right
}
