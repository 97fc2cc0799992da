/*
 * Persists one serial-number counter in PFSERIAL. A counter is identified by type, deptId, year
 * and name, and the composite index over those four columns serves the WordNumberDao lookups,
 * which filter on exactly that combination. serialValue holds the next value to hand out, while
 * userId, remark and updateTime record the last change. The generated key serialId has no part in
 * the counter's identity.
 */
package com.jalderia.platform.wordnumber;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.Indexes;

/**
 * 流水号：按子系统、部门、年度和名称分别计数，serialValue为下一个要使用的值
 *
 */
@Entity(table = "PFSERIAL", keys = "serialId")
@Indexes(@Index(columns = {"TYPE", "DEPTID", "YEAR", "NAME"}))
public class Serial
{
    // Generated surrogate key of up to 13 digits, held in a Long.
    @Generatable(length = 13)
    private Long serialId;

    /**
     * 子系统，如od
     */
    @ColumnDescription(type = "varchar(20)")
    private String type;

    // Part of the counter's identity, together with type, year and name.
    private Integer deptId;

    // Calendar year the counter belongs to; WordNumber passes either the year of its time or the
    // year parsed from a number.
    private Integer year;

    /**
     * 流水号名称，名称相同的字号共用流水号
     */
    @ColumnDescription(type = "varchar(250)")
    private String name;

    /**
     * 下一个要使用的流水号
     */
    private Integer serialValue;

    /**
     * 最后修改流水号的用户
     */
    private Integer userId;

    /**
     * 最后一次修改的说明，如发文跳号
     */
    @ColumnDescription(type = "varchar(1000)")
    private String remark;

    // Time of the last change, set whenever WordNumberDao writes the value.
    private Date updateTime;

    public Serial()
    {
    }

    public Long getSerialId()
    {
        return serialId;
    }

    public void setSerialId(Long serialId)
    {
        this.serialId = serialId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getSerialValue()
    {
        return serialValue;
    }

    public void setSerialValue(Integer serialValue)
    {
        this.serialValue = serialValue;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
