/*
 * Holds one department's statistics for one day while data is being archived. It carries the
 * department and area keys, the day, and the values either as a single amount or as a map keyed by
 * column name; which of the two is filled depends on the code producing the record.
 */
package com.jalderia.platform.stat;

import java.util.Date;
import java.util.Map;

/**
 * 归档时一个部门一天的统计数据，amount为单个数据项的值，amounts为各数据列的值
 *
 */
public class DateStat
{
    /**
     * Local department id this day's figures belong to.
     */
    private Integer deptId;

    /**
     * Area id and area code are both kept so either key can be used when the row is written.
     */
    private Integer areaId;

    private String areaCode;

    /**
     * Statistics dates are whole days, so callers should pass a value already truncated to the
     * day.
     */
    private Date statDate;

    /**
     * Used when only one data item is involved; it may be null when the map is used instead.
     */
    private Double amount;

    /**
     * Column name to value; the setter stores the caller's map reference without copying it.
     */
    private Map<String, Double> amounts;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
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

    public Date getStatDate()
    {
        return statDate;
    }

    public void setStatDate(Date statDate)
    {
        this.statDate = statDate;
    }

    public Double getAmount()
    {
        return amount;
    }

    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    public Map<String, Double> getAmounts()
    {
        return amounts;
    }

    public void setAmounts(Map<String, Double> amounts)
    {
        this.amounts = amounts;
    }
}
