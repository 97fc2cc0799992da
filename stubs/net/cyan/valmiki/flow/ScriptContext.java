// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Variables visible to the scripts of a flow: extra variables first, then the added containers.
 */
public class ScriptContext
{
    private final List<MapVariableContainer> containers = new ArrayList<MapVariableContainer>();

    private final Map<String, Object> extraVariables = new HashMap<String, Object>();

    public void addVariableContainer(MapVariableContainer container)
    {
        containers.add(container);
    }

    public void setExtraVariable(String name, Object value)
    {
        extraVariables.put(name, value);
    }

    public Object getVariable(String name)
    {
        if (extraVariables.containsKey(name))
            return extraVariables.get(name);

        for (MapVariableContainer container : containers)
        {
            if (container.containsVariable(name))
                return container.getVariable(name);
        }

        return null;
    }
}
