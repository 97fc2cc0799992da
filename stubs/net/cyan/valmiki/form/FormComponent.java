// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.Collections;
import java.util.List;

/**
 * A component of a form page, identified by its name in the page, with the title it is shown with and whether
 * it must be filled.
 */
public abstract class FormComponent
{
    private String name;

    private String title;

    private boolean required;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The title shown with the component; its name when none is set.
     */
    public String getTitle()
    {
        return title == null ? name : title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    /**
     * This component and, for containers, every component nested in it.
     */
    public List<FormComponent> getAllComponents()
    {
        return Collections.singletonList(this);
    }
}
