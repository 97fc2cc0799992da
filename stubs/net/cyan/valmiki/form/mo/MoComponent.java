// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.mo;

/**
 * A component shown on the mobile form: the full name of the form component and its title.
 */
public class MoComponent
{
    private String componentName;

    private String title;

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
