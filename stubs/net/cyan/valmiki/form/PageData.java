// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data of one form page: its component data and whether the page is displayed.
 */
public class PageData implements Iterable<ComponentData>
{
    private String name;

    private boolean display = true;

    private final List<ComponentData> datas = new ArrayList<ComponentData>();

    public PageData()
    {
    }

    public PageData(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isDisplay()
    {
        return display;
    }

    public void setDisplay(boolean display)
    {
        this.display = display;
    }

    public List<ComponentData> getDatas()
    {
        return datas;
    }

    public Iterator<ComponentData> iterator()
    {
        return datas.iterator();
    }
}
