// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.mo;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled page of the mobile form, made of groups.
 */
public class MoPage
{
    private String title;

    private final List<MoGroup> groups = new ArrayList<MoGroup>();

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<MoGroup> getGroups()
    {
        return groups;
    }
}
