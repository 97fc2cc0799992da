// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import net.cyan.valmiki.form.ComponentData;

/**
 * Data of a component where one item is selected.
 */
public class SimpleSelectableData<T> extends ComponentData
{
    private T item;

    public T getItem()
    {
        return item;
    }

    public void setItem(T item)
    {
        this.item = item;
    }

    @Override
    public Object valueOf()
    {
        return item;
    }
}
