// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

/**
 * An item (tab) of a form's page list, shown by execute(). The only caller passes null for all
 * four constructor arguments, so their types are not known from the callers.
 */
public class PageItem
{
    private String name;

    private String title;

    private String formName;

    private String page;

    public PageItem(String name, String title, String formName, String page)
    {
        this.name = name;
        this.title = title;
        this.formName = formName;
        this.page = page;
    }

    public String getName()
    {
        return name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getFormName()
    {
        return formName;
    }

    public String getPage()
    {
        return page;
    }

    /**
     * Shows the item: its page is included in the page being written.
     */
    public void execute() throws Exception
    {
        net.cyan.arachne.RequestContext.getContext().getForwardContext().include(page);
    }
}
