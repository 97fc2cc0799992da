/*
 * One dictionary entry, identified by a generated dictId, grouped by dictType and ordered by
 * orderId, and optionally bound to one unit. DictDao reads these rows per type in orderId order;
 * for seals it also takes entries with a null deptId, so a shared seal shows up for every unit.
 * Equality uses the id, and text output uses the name.
 */
package com.jalderia.ods.dict;

import java.util.Objects;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 公文系统字典的一项，如紧急程度、密级、印章名称，页面上显示和保存的都是名称
 */
@Entity(table = "ODDICT", keys = "dictId")
public class OdDict
{
    /**
     * Generated key of up to 9 digits; equals and hashCode use only this.
     */
    @Generatable(length = 9)
    private Integer dictId;

    /**
     * 字典类型：priority紧急程度，secret密级，seal印章
     */
    @ColumnDescription(type = "varchar(50)")
    private String dictType;

    /**
     * 所属部门，为空表示所有部门通用
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String dictName;

    /**
     * 排序
     */
    private Integer orderId;

    public Integer getDictId()
    {
        return dictId;
    }

    public void setDictId(Integer dictId)
    {
        this.dictId = dictId;
    }

    public String getDictType()
    {
        return dictType;
    }

    public void setDictType(String dictType)
    {
        this.dictType = dictType;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getDictName()
    {
        return dictName;
    }

    public void setDictName(String dictName)
    {
        this.dictName = dictName;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o || o instanceof OdDict && Objects.equals(dictId, ((OdDict) o).dictId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(dictId);
    }

    @Override
    public String toString()
    {
        // Returns dictName, so an entry without a name prints as null.
        return dictName;
    }
}
