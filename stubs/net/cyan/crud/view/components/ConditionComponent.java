// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Components each shown only when its condition (an expression on the record) holds.
 */
public class ConditionComponent extends Component
{
    private final Map<String, Component> components = new LinkedHashMap<String, Component>();

    /**
     * Adds a component shown when the condition holds.
     */
    public ConditionComponent add(String condition, Component component)
    {
        components.put(condition, component);
        return this;
    }

    public Map<String, Component> getComponents()
    {
        return components;
    }
}
