// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * One sort item: a field name and a direction.
 */
public class OrderBy
{
    private String name;

    private OrderType type;

    /**
     * An empty item whose name and type are set afterwards (a page binds orderBy.name and orderBy.type).
     */
    public OrderBy()
    {
    }

    public OrderBy(String name, OrderType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public OrderType getType()
    {
        return type == null ? OrderType.asc : type;
    }

    public void setType(OrderType type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return name + " " + type;
    }
}
