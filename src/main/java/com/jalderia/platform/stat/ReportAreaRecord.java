/*
 * Read-only map view of one area's row in the area statistics report. The fixed keys areaId and
 * areaName return those fields. Every other key is matched against the item codes in reportItems
 * and returns the amount at the same index in amounts. Field cells and expressions can therefore
 * look values up by item code, which requires amounts and reportItems to be index-aligned.
 */
package com.jalderia.platform.stat;

import java.io.Serializable;
import java.util.List;

import net.cyan.commons.util.CollectionUtils;

/**
 * 地区统计记录
 *
 */
public class ReportAreaRecord extends CollectionUtils.SimpleMap implements Serializable
{
    private static final long serialVersionUID = -7537145610060067607L;

    private Integer areaId;

    private String areaName;

    private Double[] amounts;

    private List<ReportItem> reportItems;

    public ReportAreaRecord()
    {
    }

    public ReportAreaRecord(Integer areaId, String areaName, Double[] amounts, List<ReportItem> reportItems)
    {
        this.areaId = areaId;
        this.areaName = areaName;
        this.amounts = amounts;
        this.reportItems = reportItems;
    }

    public Integer getAreaId()
    {
        return areaId;
    }

    public void setAreaId(Integer areaId)
    {
        this.areaId = areaId;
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

    public List<ReportItem> getReportItems()
    {
        return reportItems;
    }

    public void setReportItems(List<ReportItem> reportItems)
    {
        this.reportItems = reportItems;
    }

    public boolean isEmpty()
    {
        // Reports itself as never empty, whatever the fields hold.
        return false;
    }

    public boolean containsKey(Object key)
    {
        if (key == null)
            return false;

        if ("areaId".equals(key) || "areaName".equals(key))
        {
            return true;
        }
        else
        {
            // Item keys need reportItems to be non-null.
            return reportItems.stream().anyMatch(item -> key.equals(item.getItemCode()));
        }
    }

    public Object get(Object key)
    {
        if (key == null)
            return null;

        if ("areaId".equals(key))
        {
            return areaId;
        }
        else if ("areaName".equals(key))
        {
            return areaName;
        }

        // The position of the matching item picks the amount; with items [A, B] and amounts [3.0,
        // null], get("A") gives 3.0, get("B") gives 0.0 and get("C") gives null.
        int reportItemsSize = reportItems.size();
        for (int i = 0; i < reportItemsSize; i++)
        {
            ReportItem reportItem = reportItems.get(i);

            if (key.equals(reportItem.getItemCode()))
            {
                // An area with no amounts set reads as 0.0 for every item instead of null.
                if (amounts == null)
                    return 0.0;

                Double amount = amounts[i];

                if (amount == null)
                    return 0.0;
                else
                    return amount;
            }
        }

        return null;
    }

    public Object put(String key, Object value)
    {
        // Writes are rejected; the record is filled only through its constructor and setters.
        throw new UnsupportedOperationException("Method not implemented.");
    }
}
