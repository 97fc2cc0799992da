// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import java.util.List;

import net.cyan.valmiki.form.ComponentData;

/**
 * Data of a component where several items are selected.
 */
public class MultipleSelectableData<T> extends ComponentData
{
    private List<T> items;

    public List<T> getItems()
    {
        return items;
    }

    public void setItems(List<T> items)
    {
        this.items = items;
    }

    @Override
    public Object valueOf()
    {
        return items;
    }
}
