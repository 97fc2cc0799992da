// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

import java.util.Collection;
import java.util.Map;

/**
 * A drop-down list bound to a field. The items are given as values (key/value pairs and the like),
 * or as one collection, map or array of them.
 */
public class CCombox extends CData
{
    private final Object items;

    private boolean nullable = true;

    public CCombox(String field)
    {
        super(field);
        this.items = null;
    }

    public CCombox(String field, Object... items)
    {
        super(field);
        if (items != null && items.length == 1
                && (items[0] instanceof Collection || items[0] instanceof Map || items[0] instanceof Object[]))
            this.items = items[0];
        else
            this.items = items;
    }

    public Object getItems()
    {
        return items;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    /**
     * Whether an empty choice is offered.
     */
    public CCombox setNullable(boolean nullable)
    {
        this.nullable = nullable;
        return this;
    }
}
