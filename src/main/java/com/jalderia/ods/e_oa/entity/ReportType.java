/*
 * Persists one report type with its name, sort order and delete mark under a generated reportId of
 * up to 9 digits; a deletion only sets the mark, so rows stay.
 */
package com.jalderia.ods.e_oa.entity;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 简报类型，按orderId排序；删除只做标记
 */
@Entity(table = "ODREPORTTYPE", keys = "reportId")
public class ReportType
{
    @Generatable(length = 9)
    private Integer reportId;

    /**
     * 类型名称，简报公文表单中的“分类”按名称对应到类型
     */
    @ColumnDescription(type = "varchar(250)")
    private String name;

    /**
     * 排序
     */
    private Integer orderId;

    /**
     * 删除标记，1为已删除，0或空为未删除
     */
    private Integer deleteTag;

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    /**
     * An Integer with three states: null and 0 both mean not deleted, so test for the value 1, not
     * for null.
     */
    public Integer getDeleteTag()
    {
        return deleteTag;
    }

    public void setDeleteTag(Integer deleteTag)
    {
        this.deleteTag = deleteTag;
    }
}
