// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyan.valmiki.form.mo.MoPage;

/**
 * A form definition: its pages, its mobile pages and its roles.
 */
public class WebForm
{
    private final List<FormPage> pages = new ArrayList<FormPage>();

    private final List<MoPage> moPages = new ArrayList<MoPage>();

    private final Map<String, FormRole> roles = new LinkedHashMap<String, FormRole>();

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

    /**
     * The roles by name, in the order they are defined.
     */
    public Map<String, FormRole> getRoles()
    {
        return roles;
    }

    public void addRole(String roleName, FormRole role)
    {
        roles.put(roleName, role);
    }

    /**
     * The role with the given name, or null.
     */
    public FormRole getRole(String roleName)
    {
        return roles.get(roleName);
    }

    /**
     * The union of the roles with the given names; a role without authorities when none of them exists.
     */
    public FormRole getRole(List<String> roleNames)
    {
        FormRole result = new FormRole();
        if (roleNames != null)
        {
            for (String roleName : roleNames)
                result = result.union(roles.get(roleName));
        }

        return result;
    }
}
