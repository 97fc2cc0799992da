// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.mo;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of components on a mobile form page.
 */
public class MoGroup
{
    private String title;

    private final List<MoComponent> components = new ArrayList<MoComponent>();

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<MoComponent> getComponents()
    {
        return components;
    }
}
