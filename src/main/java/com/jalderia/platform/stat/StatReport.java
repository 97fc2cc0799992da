/*
 * Persists a statistical report as one row of PFSTATREPORT keyed by reportId, with indexed deptId
 * and typeId columns pointing at its owning department and statistical type. Its items,
 * departments and areas are child rows joined on the REPORTID column and exposed as three lists.
 * Those lists are marked NotSerialized, so they are dropped when a report is serialized and can
 * only be reached through the getters. Apart from the mapping annotations the class is a plain
 * bean whose setters only assign fields.
 */
package com.jalderia.platform.stat;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 统计报表：属于一个部门和一个统计分类，包含报表项、统计的部门和地区
 *
 */
@Entity(table = "PFSTATREPORT", keys = "reportId")
public class StatReport
{
    /**
     * Generated key, sized to 9 digits by the Generatable length.
     */
    @Generatable(length = 9)
    private Integer reportId;

    /**
     * Required, and limited to 250 characters by the column definition.
     */
    @Require
    @ColumnDescription(type = "varchar(250)")
    private String reportName;

    /**
     * Indexed, so lookups of reports by department can use the index.
     */
    @Index
    private Integer deptId;

    @Index
    private Integer typeId;

    @ColumnDescription(type = "varchar(4000)")
    private String remark;

    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    /**
     * Child rows whose REPORTID column equals this reportId; the depts and areas lists below are
     * mapped the same way.
     */
    @NotSerialized
    @OneToMany("REPORTID")
    private List<ReportItem> items;

    @NotSerialized
    @OneToMany("REPORTID")
    private List<ReportDept> depts;

    @NotSerialized
    @OneToMany("REPORTID")
    private List<ReportArea> areas;

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public String getReportName()
    {
        return reportName;
    }

    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public List<ReportItem> getItems()
    {
        return items;
    }

    public void setItems(List<ReportItem> items)
    {
        this.items = items;
    }

    public List<ReportDept> getDepts()
    {
        return depts;
    }

    public void setDepts(List<ReportDept> depts)
    {
        this.depts = depts;
    }

    public List<ReportArea> getAreas()
    {
        return areas;
    }

    public void setAreas(List<ReportArea> areas)
    {
        this.areas = areas;
    }

    /**
     * Returns reportName as is, so a report with no name yet renders as null.
     */
    @Override
    public String toString()
    {
        return reportName;
    }
}
