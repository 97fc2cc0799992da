/*
 * Named category of businesses with an owning unit and an ordering number; a BusinessModel points
 * to one through its SORTID column, which holds this class's sortId key.
 */
package com.jalderia.ods.business;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 业务的分类
 */
@Entity(table = "ODBUSINESSSORT", keys = "sortId")
public class BusinessSort
{
    /**
     * Generated key; businesses whose sortId holds an old value no longer resolve to this category
     * if it changes.
     */
    @Generatable
    private Integer sortId;

    private String sortName;

    private Integer deptId;

    private Integer orderId;

    public Integer getSortId()
    {
        return sortId;
    }

    public void setSortId(Integer sortId)
    {
        this.sortId = sortId;
    }

    public String getSortName()
    {
        return sortName;
    }

    public void setSortName(String sortName)
    {
        this.sortName = sortName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
