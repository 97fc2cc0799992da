// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

/**
 * The data of one form component, held in a page of the form data.
 */
public abstract class ComponentData
{
    private String name;

    private PageData page;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public PageData getPage()
    {
        return page;
    }

    public void setPage(PageData page)
    {
        this.page = page;
    }

    /**
     * "page.component", or just the name when the data is in no page.
     */
    public String getFullName()
    {
        return page == null ? name : page.getName() + "." + name;
    }

    /**
     * The value this data stands for.
     */
    public Object valueOf()
    {
        return this;
    }
}
