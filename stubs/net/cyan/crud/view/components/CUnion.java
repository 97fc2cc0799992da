// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Several components shown together in one place; subclasses may choose them per record.
 */
public class CUnion extends Component
{
    private final List<Component> components;

    public CUnion(Component... components)
    {
        this.components = new ArrayList<Component>(Arrays.asList(components));
    }

    /**
     * The components shown for a record; by default the ones given to the constructor.
     */
    protected List<Component> getComponents(Object record)
    {
        return components;
    }
}
