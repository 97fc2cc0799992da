// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * An item of a drop-down menu: a text and an action, with an optional menu value and a condition
 * deciding whether it is shown.
 */
public class CMenuItem extends Component
{
    private final String text;

    private final Object action;

    private Object menu;

    private String condition;

    public CMenuItem(String text, Object action)
    {
        this.text = text;
        this.action = action;
    }

    public String getText()
    {
        return text;
    }

    public Object getAction()
    {
        return action;
    }

    public Object getMenu()
    {
        return menu;
    }

    /**
     * A value carried by the item (for example the id it stands for).
     */
    public CMenuItem setMenu(Object menu)
    {
        this.menu = menu;
        return this;
    }

    public String getCondition()
    {
        return condition;
    }

    /**
     * An expression deciding, per record, whether the item is shown.
     */
    public CMenuItem setCondition(String condition)
    {
        this.condition = condition;
        return this;
    }
}
