// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.Collections;
import java.util.List;

/**
 * A component of a form page, identified by its name in the page.
 */
public abstract class FormComponent
{
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * This component and, for containers, every component nested in it.
     */
    public List<FormComponent> getAllComponents()
    {
        return Collections.singletonList(this);
    }
}
