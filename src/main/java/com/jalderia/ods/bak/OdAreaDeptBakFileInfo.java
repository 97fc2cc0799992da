/*
 * Points to the zip file built for one department inside an area backup. The key joins backId and
 * deptId, so each department appears at most once per backup. The backup and department are linked
 * entities loaded through those columns and not serialized. Equality and the hash both use the two
 * key fields.
 */
package com.jalderia.ods.bak;

import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 管辖市县备份中一个部门的备份文件
 */
@Entity(table = "ODAREADEPTBAKFILEINFO", keys = {"backId", "deptId"})
public class OdAreaDeptBakFileInfo
{
    /**
     * 备份id
     */
    @ColumnDescription(type = "number(9)")
    private Integer backId;

    // The area backup this file belongs to, loaded from BACKID.
    @ToOne("BACKID")
    @NotSerialized
    private OdAreaDeptBak odAreaDeptBak;

    /**
     * 备份的部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    // Department loaded from DEPTID, kept out of serialization.
    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    /**
     * zip文件的路径
     */
    @ColumnDescription(type = "varchar(500)")
    private String filePath;

    /**
     * 生成时间
     */
    private Date createTime;

    public Integer getBackId()
    {
        return backId;
    }

    public void setBackId(Integer backId)
    {
        this.backId = backId;
    }

    public OdAreaDeptBak getOdAreaDeptBak()
    {
        return odAreaDeptBak;
    }

    public void setOdAreaDeptBak(OdAreaDeptBak odAreaDeptBak)
    {
        this.odAreaDeptBak = odAreaDeptBak;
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

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares the same two fields the key uses, so equal objects stand for the same row.
        if (this == o)
            return true;
        if (!(o instanceof OdAreaDeptBakFileInfo))
            return false;

        OdAreaDeptBakFileInfo that = (OdAreaDeptBakFileInfo) o;
        return Objects.equals(backId, that.backId) && Objects.equals(deptId, that.deptId);
    }

    @Override
    public int hashCode()
    {
        // Hashes both key parts, matching equals.
        return Objects.hash(backId, deptId);
    }
}
