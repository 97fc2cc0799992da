/*
 * Entity holding the signature text that SmsService appends to the content of messages sent from a
 * department; SmsDao.getDeptSmsSign fetches one row per deptId.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 部门的短信落款，部门发出的短信在末尾加上落款
 */
@Entity(table = "PFDEPTSMSSIGN", keys = "signId")
public class DeptSmsSign
{
    /**
     * Generated key of up to 9 digits.
     */
    @Generatable(length = 9)
    private Integer signId;

    @Require
    private Integer deptId;

    /**
     * Loaded through the DEPTID column and kept out of serialized output.
     */
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * Appended with no separator, so "Hello" plus "[Office]" gives "Hello[Office]"; an empty name
     * is skipped by SmsService.
     */
    @Require
    @ColumnDescription(type = "varchar(100)")
    private String signName;

    public Integer getSignId()
    {
        return signId;
    }

    public void setSignId(Integer signId)
    {
        this.signId = signId;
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

    public String getSignName()
    {
        return signName;
    }

    public void setSignName(String signName)
    {
        this.signName = signName;
    }
}
