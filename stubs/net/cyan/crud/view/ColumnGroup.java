// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns shown under one shared title.
 */
public class ColumnGroup extends Column
{
    private final List<Column> columns = new ArrayList<Column>();

    public ColumnGroup(String title)
    {
        super(title);
    }

    public List<Column> getColumns()
    {
        return columns;
    }

    public void addColumn(Column column)
    {
        columns.add(column);
    }
}
