// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.util.List;

/**
 * One page of query results with the total count.
 */
public class QueryResult<T>
{
    private List<T> items;

    private int count;

    public QueryResult()
    {
    }

    public QueryResult(List<T> items, int count)
    {
        this.items = items;
        this.count = count;
    }

    public List<T> getItems()
    {
        return items;
    }

    public void setItems(List<T> items)
    {
        this.items = items;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
