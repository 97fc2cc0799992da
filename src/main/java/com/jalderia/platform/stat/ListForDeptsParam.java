/*
 * Adds an optional department list to the common statistics parameters for a per-department
 * listing.
 */
package com.jalderia.platform.stat;

import java.util.List;

/**
 * @see StatService#listDataForDepts 列出各部门统计数据的参数，没有部门时列出有数据的所有部门
 *
 */
public class ListForDeptsParam extends StatParam
{
    private static final long serialVersionUID = 8014467201953362741L;

    /**
     * Null or empty means no restriction; the setter keeps the caller's list reference as it is.
     */
    private List<Integer> deptIds;

    public List<Integer> getDeptIds()
    {
        return deptIds;
    }

    public void setDeptIds(List<Integer> deptIds)
    {
        this.deptIds = deptIds;
    }
}
