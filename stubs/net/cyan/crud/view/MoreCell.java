// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A field cell for long text, shown shortened with a way to see all of it.
 */
public class MoreCell extends FieldCell<Object>
{
    public MoreCell(String field)
    {
        super(field);
    }
}
