/*
 * Records one ledger export, which turns the form data of flows in a date range into an excel
 * file. It points to its ledger by ledgerId and its creator by CREATOR, and the linked objects are
 * not serialized. The start and end dates are java.sql.Date, while createTime is a full
 * java.util.Date. The path stays empty until a file has been made.
 */
package com.jalderia.ods.bak;

import com.jalderia.platform.organ.User;

import java.sql.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 台账导出记录，按台账和起止时间导出流程的表单数据为excel文件
 */
@Entity(table = "OABUSINESSLEDGEREXPORT", keys = "id")
public class OaBusinessLedgerExport
{
    /**
     * Generated key of up to 9 digits.
     */
    @Generatable(length = 9)
    private Integer id;

    /**
     * 导出名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String exportName;

    /**
     * 台账id
     */
    @ColumnDescription(type = "number(9)")
    private Integer ledgerId;

    /**
     * The ledger whose column settings the export uses, loaded from ledgerId.
     */
    @ToOne("LEDGERID")
    @NotSerialized
    private OaBusinessLedger oaBusinessLedger;

    /**
     * 所属部门，导出此部门创建的流程
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 创建人
     */
    @ColumnDescription(type = "number(9)")
    private Integer creator;

    /**
     * Creator loaded through the CREATOR column and left out of serialization.
     */
    @ToOne("CREATOR")
    @NotSerialized
    private User createUser;

    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 结束时间，包括这一天
     */
    private Date endTime;

    /**
     * 创建时间，重新生成文件时更新
     */
    private java.util.Date createTime;

    /**
     * 生成的excel文件路径，未生成时为空
     */
    @ColumnDescription(type = "varchar(500)")
    private String path;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getExportName()
    {
        return exportName;
    }

    public void setExportName(String exportName)
    {
        this.exportName = exportName;
    }

    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    public OaBusinessLedger getOaBusinessLedger()
    {
        return oaBusinessLedger;
    }

    public void setOaBusinessLedger(OaBusinessLedger oaBusinessLedger)
    {
        this.oaBusinessLedger = oaBusinessLedger;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public User getCreateUser()
    {
        return createUser;
    }

    public void setCreateUser(User createUser)
    {
        this.createUser = createUser;
    }

    /**
     * A java.sql.Date, unlike createTime, so it carries a date and no time of day.
     */
    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    /**
     * This date counts as part of the range, so a query must take everything before the next day.
     */
    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Full timestamp; it changes whenever the file is regenerated.
     */
    public java.util.Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime)
    {
        this.createTime = createTime;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and the hash go only by id.
        return this == o || o instanceof OaBusinessLedgerExport && Objects.equals(id, ((OaBusinessLedgerExport) o).id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(id);
    }
}
