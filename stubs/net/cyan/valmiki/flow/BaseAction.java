// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared holder of an action's id, name, prompt and properties.
 */
public abstract class BaseAction implements Action
{
    private String actionId;

    private String actionName;

    private Object prompt;

    private final Map<String, Object> properties = new HashMap<String, Object>();

    protected BaseAction()
    {
    }

    protected BaseAction(String actionId, String actionName)
    {
        this.actionId = actionId;
        this.actionName = actionName;
    }

    public String getActionId()
    {
        return actionId;
    }

    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }

    public String getActionName()
    {
        return actionName;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    public void setPrompt(Object prompt)
    {
        this.prompt = prompt;
    }

    /**
     * Returns the stored prompt; evaluating a scripted prompt is left to the flow runtime.
     */
    public Object getPrompt(ScriptContext scriptContext)
    {
        return prompt;
    }
}
