// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.meta;

/**
 * Describes a table column: its name and SQL type.
 */
public class ColumnInfo
{
    private final String name;

    private final String type;

    public ColumnInfo(String name, String type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }
}
