// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a web form and its top-level components.
 */
public class FormPage
{
    private String name;

    private String title;

    private final List<FormComponent> components = new ArrayList<FormComponent>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<FormComponent> getComponents()
    {
        return components;
    }
}
