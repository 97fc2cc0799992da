// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A button with a text, an optional icon and an action (a script, or an action object that
 * renders to one).
 */
public class CButton extends Component
{
    private final String text;

    private Object action;

    private String icon;

    public CButton(String text, Object action)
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

    /**
     * The action as script text for the given crud.
     */
    public String getAction(Object crud) throws Exception
    {
        return action == null ? null : action.toString();
    }

    /**
     * Replaces the action with a script.
     */
    public CButton setAction(String action)
    {
        this.action = action;
        return this;
    }

    public String getIcon()
    {
        return icon;
    }

    public CButton setIcon(String icon)
    {
        this.icon = icon;
        return this;
    }
}
