// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A column of a table view (a plain column or a group of columns), with its title.
 */
public abstract class Column
{
    private final String title;

    protected Column(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }
}
