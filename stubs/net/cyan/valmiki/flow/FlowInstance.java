// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * A running instance of a flow: id, title, state and its context variables.
 */
public class FlowInstance
{
    private String instanceId;

    private String title;

    private int state;

    private final Map<String, Object> contextVariables = new HashMap<String, Object>();

    public String getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public Object getContextVariable(String name)
    {
        return contextVariables.get(name);
    }

    public void setContextVariable(String name, Object value)
    {
        contextVariables.put(name, value);
    }
}
