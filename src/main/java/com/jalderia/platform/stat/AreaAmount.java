/*
 * Holds one area's row of statistics: the area's id, code and name, and one value per requested
 * data item. The amounts array is positional, so its order must follow the order of items in the
 * request.
 */
package com.jalderia.platform.stat;

import java.io.Serializable;

/**
 * 一个地区的统计数据，amounts与请求的数据项一一对应
 *
 */
public class AreaAmount implements Serializable
{
    /**
     * Fixed so serialized results stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 2093458623104562811L;

    private Integer areaId;

    private String areaCode;

    private String areaName;

    /**
     * Boxed Double elements, so a single item can be null, which is different from a value of 0.
     */
    private Double[] amounts;

    public AreaAmount()
    {
    }

    /**
     * Leaves amounts null; it has to be set before the row is read or sent.
     */
    public AreaAmount(Integer areaId, String areaCode, String areaName)
    {
        this.areaId = areaId;
        this.areaCode = areaCode;
        this.areaName = areaName;
    }

    public Integer getAreaId()
    {
        return areaId;
    }

    public void setAreaId(Integer areaId)
    {
        this.areaId = areaId;
    }

    public String getAreaCode()
    {
        return areaCode;
    }

    public void setAreaCode(String areaCode)
    {
        this.areaCode = areaCode;
    }

    public String getAreaName()
    {
        return areaName;
    }

    public void setAreaName(String areaName)
    {
        this.areaName = areaName;
    }

    public Double[] getAmounts()
    {
        return amounts;
    }

    public void setAmounts(Double[] amounts)
    {
        this.amounts = amounts;
    }
}
