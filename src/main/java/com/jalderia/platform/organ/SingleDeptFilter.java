/*
 * Accepts only the department whose id equals the stored id, and can narrow that further with a
 * second department filter that must also accept it. Equality and hashing cover both the id and
 * the inner filter, so two instances with the same id and equal inner filters compare equal and
 * hash alike.
 */
package com.jalderia.platform.organ;

import net.cyan.commons.util.Filter;

/**
 * 一个部门的过滤器
 *
 */
public class SingleDeptFilter implements Filter<DeptInfo>
{
    private Integer id;

    private Filter<DeptInfo> filter;

    public SingleDeptFilter(Integer id)
    {
        this.id = id;
    }

    public SingleDeptFilter(Integer id, Filter<DeptInfo> filter)
    {
        this.id = id;
        this.filter = filter;
    }

    public Integer getId()
    {
        return id;
    }

    public Filter<DeptInfo> getFilter()
    {
        return filter;
    }

    public void setFilter(Filter<DeptInfo> filter)
    {
        this.filter = filter;
    }

    public boolean accept(DeptInfo dept) throws Exception
    {
        // The inner filter is consulted only after the id matches; with no inner filter the id
        // check alone decides.
        return dept.getDeptId().equals(id) &&
                (filter == null || filter.accept(dept));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof SingleDeptFilter))
            return false;

        SingleDeptFilter that = (SingleDeptFilter) o;

        return id.equals(that.id) && (filter != null ? filter.equals(that.filter) :
                that.filter == null);
    }

    @Override
    public int hashCode()
    {
        int result = id.hashCode();
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        return result;
    }
}
