/*
 * Records a department's seal on the signing platform as a GDSEAL row keyed by sealId, holding the
 * platform's seal and user ids next to a local name and purpose. deptId is the stored link, and
 * dept is that same department joined through the DEPTID column for reading. sealName and deptId
 * carry @Require, so validation expects both to be present.
 */
package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 部门在数字广东签章平台上的印章：对方的印章id和用户id，用途为空表示通用印章
 */
@Entity(table = "GDSEAL", keys = "sealId")
public class DgSeal
{
    @Generatable(length = 9)
    private Integer sealId;

    /**
     * 印章名称
     */
    @Require
    @ColumnDescription(type = "varchar(250)")
    private String sealName;

    /**
     * 所属部门
     */
    @Require
    private Integer deptId;

    /**
     * Joined through the DEPTID column and left out of serialization; setDept does not touch
     * deptId, so moving a seal to another department means setting deptId.
     */
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * 签章平台的印章id
     */
    @ColumnDescription(type = "varchar(250)")
    private String gdSealId;

    /**
     * 签章平台的用户id
     */
    @ColumnDescription(type = "varchar(250)")
    private String gdUserId;

    /**
     * 用途
     */
    @ColumnDescription(type = "varchar(50)")
    private String use;

    public DgSeal()
    {
    }

    public Integer getSealId()
    {
        return sealId;
    }

    public void setSealId(Integer sealId)
    {
        this.sealId = sealId;
    }

    public String getSealName()
    {
        return sealName;
    }

    public void setSealName(String sealName)
    {
        this.sealName = sealName;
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

    public String getGdSealId()
    {
        return gdSealId;
    }

    public void setGdSealId(String gdSealId)
    {
        this.gdSealId = gdSealId;
    }

    public String getGdUserId()
    {
        return gdUserId;
    }

    public void setGdUserId(String gdUserId)
    {
        this.gdUserId = gdUserId;
    }

    public String getUse()
    {
        return use;
    }

    public void setUse(String use)
    {
        this.use = use;
    }
}
