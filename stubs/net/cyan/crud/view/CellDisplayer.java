// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * Turns a record into the html shown in a table cell.
 */
@FunctionalInterface
public interface CellDisplayer
{
    Object display(Object record) throws Exception;
}
