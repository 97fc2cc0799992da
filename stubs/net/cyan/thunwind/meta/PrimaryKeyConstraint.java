// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describes the primary key constraint of a table: its name and key columns.
 */
public class PrimaryKeyConstraint
{
    private final String name;

    private final List<String> columns;

    public PrimaryKeyConstraint(String name, String... columns)
    {
        this.name = name;
        this.columns = new ArrayList<String>(Arrays.asList(columns));
    }

    /**
     * The key columns, in key order.
     */
    public List<String> getColumns()
    {
        return columns;
    }
}
