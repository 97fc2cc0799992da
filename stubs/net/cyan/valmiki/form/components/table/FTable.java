// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components.table;

import java.util.ArrayList;
import java.util.List;

import net.cyan.valmiki.form.FormComponent;

/**
 * A layout table holding other components.
 */
public class FTable extends FormComponent
{
    private final List<FormComponent> components = new ArrayList<FormComponent>();

    public List<FormComponent> getComponents()
    {
        return components;
    }

    /**
     * The components nested in the table, at any depth.
     */
    @Override
    public List<FormComponent> getAllComponents()
    {
        List<FormComponent> result = new ArrayList<FormComponent>();
        for (FormComponent component : components)
            result.addAll(component.getAllComponents());

        return result;
    }
}
