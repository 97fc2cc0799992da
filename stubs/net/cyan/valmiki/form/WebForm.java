// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.ArrayList;
import java.util.List;

import net.cyan.valmiki.form.mo.MoPage;

/**
 * A form definition: its pages, its mobile pages and its roles.
 */
public class WebForm
{
    private final List<FormPage> pages = new ArrayList<FormPage>();

    private final List<MoPage> moPages = new ArrayList<MoPage>();

    public List<FormPage> getPages()
    {
        return pages;
    }

    public List<MoPage> getMoPages()
    {
        return moPages;
    }

    public void addMoPage(MoPage moPage)
    {
        moPages.add(moPage);
    }

    /**
     * The component with the full name "page.component", or null.
     */
    public FormComponent getComponent(String fullName)
    {
        int index = fullName.indexOf('.');
        if (index < 0)
            return null;

        String pageName = fullName.substring(0, index);
        String name = fullName.substring(index + 1);

        for (FormPage page : pages)
        {
            if (pageName.equals(page.getName()))
            {
                for (FormComponent component : page.getComponents())
                {
                    for (FormComponent c : component.getAllComponents())
                    {
                        if (name.equals(c.getName()))
                            return c;
                    }
                }
            }
        }

        return null;
    }

    public FormRole getRole(String roleName)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * The union of the roles with the given names.
     */
    public FormRole getRole(List<String> roleNames)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
