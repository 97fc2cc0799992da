// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A group of radio buttons bound to a field, one per item.
 */
public class CRadioGroup extends CData
{
    private final Object[] items;

    public CRadioGroup(String field, Object... items)
    {
        super(field);
        this.items = items;
    }

    public Object[] getItems()
    {
        return items;
    }
}
