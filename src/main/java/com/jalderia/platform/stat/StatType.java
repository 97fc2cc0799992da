/*
 * Describes a statistics business category stored in PFSTATTYPE and keyed by typeId. typeCode is
 * unique across all types, and manager names the persistence manager that holds the category's
 * data. Equality and hashing rely only on typeId, in the same way as StatTable.
 */
package com.jalderia.platform.stat;

import net.cyan.commons.validate.annotation.Require;
import net.cyan.crud.annotation.Unique;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 统计的业务分类，每个分类的数据保存在manager指定的数据库中
 *
 */
@Entity(table = "PFSTATTYPE", keys = "typeId")
public class StatType
{
    /**
     * Generated key of up to 6 digits.
     */
    @Generatable(length = 6)
    private Integer typeId;

    @Require
    @ColumnDescription(type = "varchar(250)")
    private String typeName;

    /**
     * 分类编码，接口中用编码指定分类
     */
    @Require
    @Unique
    @ColumnDescription(type = "varchar(50)")
    private String typeCode;

    /**
     * 统计数据所在的数据库，为持久化管理器的名称，为空时为默认数据库
     */
    @ColumnDescription(type = "varchar(50)")
    private String manager;

    /**
     * Primary sort key when StatTypeDisplay lists types, with typeId as the tie-breaker.
     */
    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public String getTypeCode()
    {
        return typeCode;
    }

    public void setTypeCode(String typeCode)
    {
        this.typeCode = typeCode;
    }

    public String getManager()
    {
        return manager;
    }

    public void setManager(String manager)
    {
        this.manager = manager;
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
    public String toString()
    {
        return typeName;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only the same object or another StatType with the same non-null typeId is equal; an
        // unsaved type with a null id matches only itself.
        return this == o || o instanceof StatType && typeId != null && typeId.equals(((StatType) o).typeId);
    }

    @Override
    public int hashCode()
    {
        // Null ids hash to 0, which keeps hashCode consistent with equals.
        return typeId == null ? 0 : typeId.hashCode();
    }
}
