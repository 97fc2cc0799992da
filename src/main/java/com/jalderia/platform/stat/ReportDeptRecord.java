/*
 * Holds one department's row of a statistics report and exposes it as a read-only map, so columns
 * and expressions can look up values by key. The keys deptId and deptName return those fields, and
 * any item code returns the amount at the same position in amounts. Records are created by the
 * department statistics list with the report's non-expression items, which fixes the order amounts
 * must follow. Writing through put is rejected.
 */
package com.jalderia.platform.stat;

import java.io.Serializable;
import java.util.List;

import net.cyan.commons.util.CollectionUtils;

/**
 * 统计报表的一条统计信息
 *
 */
public class ReportDeptRecord extends CollectionUtils.SimpleMap implements Serializable
{
    private static final long serialVersionUID = -7537145610060067607L;

    /**
     * 部门id
     */
    private Integer deptId;

    /**
     * 部门名称
     */
    private String deptName;

    /**
     * 统计报表项的统计数据数组
     */
    private Double[] amounts;

    /**
     * 统计项
     */
    private List<ReportItem> reportItems;

    public ReportDeptRecord()
    {
    }

    public ReportDeptRecord(Integer deptId, String deptName, Double[] amounts, List<ReportItem> reportItems)
    {
        this.deptId = deptId;
        this.deptName = deptName;
        this.amounts = amounts;
        this.reportItems = reportItems;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public Double[] getAmounts()
    {
        return amounts;
    }

    public void setAmounts(Double[] amounts)
    {
        this.amounts = amounts;
    }

    public List<ReportItem> getReportItems()
    {
        return reportItems;
    }

    public void setReportItems(List<ReportItem> reportItems)
    {
        this.reportItems = reportItems;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty()
    {
        // Never empty, because deptId and deptName are always answerable keys.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean containsKey(Object key)
    {
        if (key == null)
            return false;

        if ("deptId".equals(key) || "deptName".equals(key))
            return true;

        return reportItems.stream().anyMatch(item -> key.equals(item.getItemCode()));
    }

    /**
     * {@inheritDoc}
     */
    public Object get(Object key)
    {
        if (key == null)
            return null;

        if ("deptId".equals(key))
            return deptId;

        if ("deptName".equals(key))
            return deptName;

        // Unknown keys return null, unlike known codes without data. For example, items [A, B]
        // with amounts [3.0, null] give A=3.0, B=0.0 and C=null. amounts[i] is read at the item's
        // position in reportItems, so the two must be in the same order.
        int reportItemsSize = reportItems.size();
        for (int i = 0; i < reportItemsSize; i++)
        {
            ReportItem reportItem = reportItems.get(i);
            if (key.equals(reportItem.getItemCode()))
            {
                // Missing data reads as 0.0 so expressions and sorting do not fail on null and see
                // only Doubles.
                if (amounts == null)
                    return 0.0;

                Double amount = amounts[i];
                if (amount == null)
                    return 0.0;

                return amount;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Object put(String key, Object value)
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }
}
