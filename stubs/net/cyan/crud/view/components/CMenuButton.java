// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

import java.util.List;

/**
 * A button that opens a drop-down menu of items.
 */
public class CMenuButton extends Component
{
    private final String icon;

    private final String text;

    private final List<CMenuItem> items;

    public CMenuButton(String icon, String text, List<CMenuItem> items)
    {
        this.icon = icon;
        this.text = text;
        this.items = items;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getText()
    {
        return text;
    }

    public List<CMenuItem> getItems()
    {
        return items;
    }
}
