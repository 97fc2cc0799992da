// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of a flow definition: id, name, actions, next nodes and free properties.
 */
public class FlowNode
{
    private String nodeId;

    private String nodeName;

    private final List<Action> actions = new ArrayList<Action>();

    private Set<String> nextNodeIds;

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public List<Action> getActions()
    {
        return actions;
    }

    /**
     * The action with the given id, or null.
     */
    public Action getAction(String actionId)
    {
        for (Action action : actions)
        {
            if (actionId.equals(action.getActionId()))
                return action;
        }

        return null;
    }

    public Set<String> getNextNodeIds()
    {
        return nextNodeIds;
    }

    public void setNextNodeIds(Set<String> nextNodeIds)
    {
        this.nextNodeIds = nextNodeIds;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * The property evaluated in a script context; evaluating scripted values is left to the flow
     * runtime, so the stored value is returned.
     */
    public Object getProperty(String name, ScriptContext scriptContext)
    {
        return properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }
}
