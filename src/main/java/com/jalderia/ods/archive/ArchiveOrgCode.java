/*
 * Entity mapping a code string to a department, a send number and a creating department. Each
 * relation is held twice: once as a numeric id that the edit form sets, and once as a @ToOne
 * object used for display, such as createDept.deptName in the list. Identity rests on the
 * generated orgCodeId alone.
 */
package com.jalderia.ods.archive;

import com.jalderia.ods.sendnumber.SendNumber;
import com.jalderia.platform.organ.Dept;

import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

@Entity(table = "ODARCHIVEORGCODE", keys = "orgCodeId")
public class ArchiveOrgCode
{
    /**
     * Generated key; equals and hashCode use only this value.
     */
    @Generatable(length = 9)
    private Integer orgCodeId;

    @ColumnDescription(type = "varchar(50)")
    private String orgCodeName;

    /**
     * Required; ArchiveOrgCodeCrud upper-cases it before each save.
     */
    @Require
    @ColumnDescription(type = "varchar(50)")
    private String rogCode;

    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    @ColumnDescription(type = "number(9)")
    private Integer sendNumberId;

    @ToOne("SENDNUMBERID")
    @NotSerialized
    private SendNumber sendNumber;

    @ColumnDescription(type = "number(7)")
    private Integer createDeptId;

    @NotSerialized
    @ToOne("CREATEDEPTID")
    private Dept createDept;

    public Integer getOrgCodeId()
    {
        return orgCodeId;
    }

    public void setOrgCodeId(Integer orgCodeId)
    {
        this.orgCodeId = orgCodeId;
    }

    public String getOrgCodeName()
    {
        return orgCodeName;
    }

    public void setOrgCodeName(String orgCodeName)
    {
        this.orgCodeName = orgCodeName;
    }

    public String getRogCode()
    {
        return rogCode;
    }

    public void setRogCode(String rogCode)
    {
        this.rogCode = rogCode;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    public Integer getCreateDeptId()
    {
        return createDeptId;
    }

    public void setCreateDeptId(Integer createDeptId)
    {
        this.createDeptId = createDeptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public SendNumber getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(SendNumber sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public Dept getCreateDept() {
        return createDept;
    }

    public void setCreateDept(Dept createDept) {
        this.createDept = createDept;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals an ArchiveOrgCode.
        if (o == null || getClass() != o.getClass()) return false;
        ArchiveOrgCode that = (ArchiveOrgCode) o;
        // Compares keys only; two unsaved instances with null orgCodeId count as equal, since
        // Objects.equals(null, null) is true.
        return Objects.equals(orgCodeId, that.orgCodeId);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same single key, so it stays consistent with equals.
        return Objects.hash(orgCodeId);
    }

    @Override
    public String toString()
    {
        // Falls back to an empty string so display never shows null.
        return orgCodeName == null ? "" : orgCodeName;
    }
}
