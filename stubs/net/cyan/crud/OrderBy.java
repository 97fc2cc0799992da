// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * One sort item: a field name and a direction.
 */
public class OrderBy
{
    private final String name;

    private final OrderType type;

    public OrderBy(String name, OrderType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public OrderType getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return name + " " + type;
    }
}
