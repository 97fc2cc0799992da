// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a table index: its name and columns.
 */
public class IndexInfo
{
    private final String name;

    private final List<String> columns;

    public IndexInfo(String name, List<String> columns)
    {
        this.name = name;
        this.columns = new ArrayList<String>(columns);
    }

    public String getName()
    {
        return name;
    }

    public List<String> getColumns()
    {
        return columns;
    }
}
