/*
 * Persists one report document under a generated govId: its type, flow instance, title, attachment
 * group, starter, department and start time. Receivers live in GovReportReceiver rows that carry
 * the same govId, and reportId holds the key of a ReportType row.
 */
package com.jalderia.ods.e_oa.entity;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 简报公文，发送到市领导审核环节前保存，使简报公文在流程结束前也能在接收人之间交流
 */
@Entity(table = "ODGOVREPORT", keys = "govId")
public class GovReport
{
    /**
     * Generated key of up to 9 digits; it is the value GovReportReceiver rows store in their
     * govId.
     */
    @Generatable(length = 9)
    private Integer govId;

    /**
     * 简报类型id，见ReportType
     */
    private Integer reportId;

    /**
     * 流程实例id，一个流程实例对应一份简报
     */
    private Long instanceId;

    /**
     * 文件标题
     */
    @ColumnDescription(type = "varchar(500)")
    private String name;

    /**
     * 附件id，第一次设置后不再改变
     */
    private Long attachmentId;

    /**
     * 流程发起人
     */
    private Integer userId;

    /**
     * 发送人所在单位
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 流程发起时间
     */
    private Date createTime;

    public Integer getGovId()
    {
        return govId;
    }

    public void setGovId(Integer govId)
    {
        this.govId = govId;
    }

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * setAttachmentId replaces the value on every call, so keeping it fixed after the first set is
     * up to the callers.
     */
    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Held in a number(7) column, so department ids of up to 7 digits fit.
     */
    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }
}
