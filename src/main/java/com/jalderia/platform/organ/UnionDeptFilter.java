/*
 * Combines department filters with OR: a department passes if any added filter accepts it, checked
 * in insertion order and stopping at the first match.
 */
package com.jalderia.platform.organ;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.Filter;

/**
 * 多个过滤器的并集
 *
 */
public class UnionDeptFilter implements Filter<DeptInfo>
{
    private List<Filter<DeptInfo>> filters = new ArrayList<Filter<DeptInfo>>();

    public void addFilter(Filter<DeptInfo> filter)
    {
        filters.add(filter);
    }

    public boolean accept(DeptInfo dept) throws Exception
    {
        for (Filter<DeptInfo> filter : filters)
        {
            if (filter.accept(dept))
                return true;
        }

        // Reached with no filters added as well, so an empty union accepts nothing.
        return false;
    }

    public List<Filter<DeptInfo>> getFilters()
    {
        return filters;
    }
}
