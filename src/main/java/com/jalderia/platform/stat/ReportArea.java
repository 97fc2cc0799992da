/*
 * Persistent row linking a statistical report to one area, which is a Dept, with an order number,
 * stored in table PFSTATREPORTAREA and keyed by reportAreaId. reportId is indexed so the areas of
 * one report can be listed. report and area are relations kept out of client serialization. area
 * is joined through the AREAID column.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 统计报表的地区范围
 *
 */
@Entity(table = "PFSTATREPORTAREA", keys = "reportAreaId")
public class ReportArea
{
    /**
     * Generated key, declared with a length of 9.
     */
    @Generatable(length = 9)
    private Integer reportAreaId;

    @Index
    private Integer reportId;

    /**
     * Owning report, not sent to the client.
     */
    @NotSerialized
    private StatReport report;

    private Integer areaId;

    @NotSerialized
    @ToOne("AREAID")
    private Dept area;

    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    public Integer getReportAreaId()
    {
        return reportAreaId;
    }

    public void setReportAreaId(Integer reportAreaId)
    {
        this.reportAreaId = reportAreaId;
    }

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public StatReport getReport()
    {
        return report;
    }

    public void setReport(StatReport report)
    {
        this.report = report;
    }

    public Integer getAreaId()
    {
        return areaId;
    }

    public void setAreaId(Integer areaId)
    {
        this.areaId = areaId;
    }

    public Dept getArea()
    {
        return area;
    }

    public void setArea(Dept area)
    {
        this.area = area;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ReportArea)) return false;

        ReportArea that = (ReportArea) o;
        // Identity is the key alone, so reportAreaId must be set before equals or hashCode is
        // called; a null key throws.
        return reportAreaId.equals(that.reportAreaId);
    }

    public int hashCode()
    {
        return reportAreaId.hashCode();
    }
}
