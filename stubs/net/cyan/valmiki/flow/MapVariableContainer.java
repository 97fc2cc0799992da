// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.Map;

/**
 * Exposes the entries of a map as script variables.
 */
public class MapVariableContainer
{
    private final Map<String, ?> map;

    public MapVariableContainer(Map<String, ?> map)
    {
        this.map = map;
    }

    public boolean containsVariable(String name)
    {
        return map != null && map.containsKey(name);
    }

    public Object getVariable(String name)
    {
        return map == null ? null : map.get(name);
    }
}
