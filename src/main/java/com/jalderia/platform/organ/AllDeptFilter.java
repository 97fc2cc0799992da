/*
 * A department filter whose accept method returns true for every department.
 */
package com.jalderia.platform.organ;

import net.cyan.commons.util.Filter;

/**
 * 接受所有部门的过滤器，是不过滤时的默认值
 *
 */
public class AllDeptFilter implements Filter<DeptInfo>
{
    public AllDeptFilter()
    {
    }

    public boolean accept(DeptInfo dept)
    {
        return true;
    }
}
