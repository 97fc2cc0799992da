// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

import java.util.ArrayList;
import java.util.List;

import net.cyan.crud.view.components.CMenuItem;
import net.cyan.crud.view.components.Component;

/**
 * Row actions shown as buttons up to a count, the rest under a "more" menu.
 */
public class CMoreButton extends Component
{
    private final List<CMenuItem> items = new ArrayList<CMenuItem>();

    private int showCount;

    public List<CMenuItem> getItems()
    {
        return items;
    }

    /**
     * Adds an action; the returned item can be given a condition.
     */
    public CMenuItem addItem(String text, String action)
    {
        CMenuItem item = new CMenuItem(text, action);
        items.add(item);
        return item;
    }

    public int getShowCount()
    {
        return showCount;
    }

    /**
     * How many actions are shown as buttons before the rest go under "more".
     */
    public void setShowCount(int showCount)
    {
        this.showCount = showCount;
    }
}
