/*
 * Defines a table of statistic items within one StatType, stored in PFSTATTABLE and keyed by
 * tableId. Each table owns StatItem rows joined on TABLEID and names a separate daily data table
 * that getDataTableName derives from tableCode, which is why the code must match the lowercase
 * pattern and be unique within its typeId. The optional sql column can fetch several items in one
 * query. Identity for equals and hashCode rests on tableId alone.
 */
package com.jalderia.platform.stat;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Pattern;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.crud.annotation.Unique;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 统计数据表：一组统计数据项，每天的数据按部门保存在一张数据表中
 *
 */
@Entity(table = "PFSTATTABLE", keys = "tableId")
public class StatTable
{
    /**
     * Generated key of up to 6 digits.
     */
    @Generatable(length = 6)
    private Integer tableId;

    @Index
    private Integer typeId;

    /**
     * Parent type loaded through the TYPEID column; like the item list, it is left out of
     * serialization.
     */
    @NotSerialized
    @ToOne("TYPEID")
    private StatType type;

    @Require
    @ColumnDescription(type = "varchar(250)")
    private String tableName;

    /**
     * 表编号，同一分类中不重复，数据表名由它生成
     */
    @Require
    @Unique(with = "typeId")
    @Pattern(value = "^[a-z][0-9a-z_]*$", message = "stat.code_pattern")
    @ColumnDescription(type = "varchar(20)")
    private String tableCode;

    /**
     * Required count type of the table, held as a StatCountType.
     */
    @Require
    private StatCountType countType;

    /**
     * 同时取多个数据项的sql，结果集中的列名为数据项编码
     */
    @ColumnDescription(type = "clob")
    private String sql;

    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    @NotSerialized
    @OneToMany("TABLEID")
    private List<StatItem> items;

    public Integer getTableId()
    {
        return tableId;
    }

    public void setTableId(Integer tableId)
    {
        this.tableId = tableId;
    }

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    public StatType getType()
    {
        return type;
    }

    public void setType(StatType type)
    {
        this.type = type;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableCode()
    {
        return tableCode;
    }

    public void setTableCode(String tableCode)
    {
        this.tableCode = tableCode;
    }

    public StatCountType getCountType()
    {
        return countType;
    }

    public void setCountType(StatCountType countType)
    {
        this.countType = countType;
    }

    public String getSql()
    {
        return sql;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public List<StatItem> getItems()
    {
        return items;
    }

    public void setItems(List<StatItem> items)
    {
        this.items = items;
    }

    /**
     * 保存每天数据的数据表名，如编号为population时为PFSTATDATA_POPULATION
     */
    @NotSerialized
    public String getDataTableName()
    {
        // tableCode must be set before this call. Because the code matches ^[a-z][0-9a-z_]*$, the
        // upper-cased suffix contains only letters, digits and underscores.
        return "PFSTATDATA_" + tableCode.toUpperCase();
    }

    @Override
    public String toString()
    {
        return tableName;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only to the same object or to another StatTable with the same non-null tableId, so
        // unsaved tables with null ids never equal each other.
        return this == o || o instanceof StatTable && tableId != null && tableId.equals(((StatTable) o).tableId);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: null ids hash to 0, and the hash changes once tableId is
        // assigned, so add instances to hash collections only after that.
        return tableId == null ? 0 : tableId.hashCode();
    }
}
