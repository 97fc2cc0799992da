// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import java.util.ArrayList;
import java.util.List;

import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormContext;

/**
 * Data of a parallel text component: the opinions written so far, oldest first.
 */
public class ParallelTextData extends ComponentData
{
    private List<ParallelTextItem> items = new ArrayList<ParallelTextItem>();

    public List<ParallelTextItem> getItems()
    {
        return items;
    }

    public void setItems(List<ParallelTextItem> items)
    {
        this.items = items;
    }

    /**
     * The latest opinion, or null.
     */
    public ParallelTextItem lastItem()
    {
        return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * The text of the latest opinion, or null.
     */
    public String lastText()
    {
        ParallelTextItem item = lastItem();
        return item == null ? null : item.getText();
    }

    /**
     * Writes the opinion for the component in the form context: a new latest item with the text and the time.
     */
    public void setText(String text, FormComponent component, FormContext context) throws Exception
    {
        ParallelTextItem item = new ParallelTextItem();
        item.setText(text);
        item.setTime(new java.util.Date());
        item.setSource(component == null ? null : component.getName());
        if (items == null)
            items = new ArrayList<ParallelTextItem>();
        items.add(item);
    }
}
