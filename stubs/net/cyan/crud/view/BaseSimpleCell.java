// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A cell that shows one value computed from the record.
 */
public abstract class BaseSimpleCell implements CellDisplayer
{
    /**
     * The value shown for the record.
     */
    public abstract Object getValue(Object record) throws Exception;

    /**
     * Shows the value's text; null shows as an empty cell.
     */
    public String display(Object record) throws Exception
    {
        Object value = getValue(record);
        return value == null ? "" : value.toString();
    }
}
