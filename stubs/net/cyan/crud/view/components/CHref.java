// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A link: a text with either an address or an action.
 */
public class CHref extends Component
{
    private final String text;

    private String href;

    private Object action;

    private String target;

    public CHref(String text)
    {
        this.text = text;
    }

    public CHref(String text, String href)
    {
        this.text = text;
        this.href = href;
    }

    public String getText()
    {
        return text;
    }

    public String getHref()
    {
        return href;
    }

    public Object getAction()
    {
        return action;
    }

    /**
     * The script (or action object) run on click.
     */
    public CHref setAction(Object action)
    {
        this.action = action;
        return this;
    }

    @Override
    public CHref setPrompt(String prompt)
    {
        super.setPrompt(prompt);
        return this;
    }

    public String getTarget()
    {
        return target;
    }

    public CHref setTarget(String target)
    {
        this.target = target;
        return this;
    }
}
