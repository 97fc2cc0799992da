/*
 * Links one department to one statistics report, stored in PFSTATREPORTDEPT, with an order number
 * for that department within the report. Rows are found by the indexed reportId, and the Dept
 * object is loaded through the DEPTID column.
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
 * 统计报表统计的部门
 *
 */
@Entity(table = "PFSTATREPORTDEPT", keys = "reportDeptId")
public class ReportDept
{
    /**
     * Generated on insert with a length of 9, so ids stay within nine digits.
     */
    @Generatable(length = 9)
    private Integer reportDeptId;

    /**
     * Indexed because rows are looked up by report when a report's departments are listed.
     */
    @Index
    private Integer reportId;

    /**
     * Carries no association annotation, so it is not loaded through a mapped column the way dept
     * is; it is kept out of serialization.
     */
    @NotSerialized
    private StatReport report;

    private Integer deptId;

    /**
     * Loaded through the DEPTID column, so it must agree with deptId, and it is excluded from
     * serialization to keep serialized rows small.
     */
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * The number(6) column caps the order at six digits, 999999.
     */
    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    public Integer getReportDeptId()
    {
        return reportDeptId;
    }

    public void setReportDeptId(Integer reportDeptId)
    {
        this.reportDeptId = reportDeptId;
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

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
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
