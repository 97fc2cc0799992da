/*
 * Persistent post record in table PFSTATION, a plain bean whose state is read and written only
 * through its getters and setters. A post belongs to the department in deptId, and users are
 * linked to posts per department through UserStation rows.
 */
package com.jalderia.platform.organ;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 岗位，属于一个部门，可继承的岗位在下级部门中也可以使用
 */
@Entity(table = "PFSTATION", keys = "stationId")
public class Station
{
    @Generatable
    private Integer stationId;

    @ColumnDescription(type = "varchar(100)")
    private String stationName;

    /**
     * Owning department; when inheritable is set, sub-departments of this one may use the post
     * too.
     */
    private Integer deptId;

    /**
     * 下级部门是否可以使用此岗位
     */
    private Boolean inheritable;

    private Integer orderId;

    public Station()
    {
    }

    public Integer getStationId()
    {
        return stationId;
    }

    public void setStationId(Integer stationId)
    {
        this.stationId = stationId;
    }

    public String getStationName()
    {
        return stationName;
    }

    public void setStationName(String stationName)
    {
        this.stationName = stationName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Boolean getInheritable()
    {
        return inheritable;
    }

    public void setInheritable(Boolean inheritable)
    {
        this.inheritable = inheritable;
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
