/*
 * Entity for one stat item stored in PFSTATITEM: its code names the item's numeric column in the
 * daily data table, its data type sets that column's SQL type, and it belongs to a stat table
 * through tableId.
 */
package com.jalderia.platform.stat;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.FieldValidator;
import net.cyan.commons.validate.annotation.MaxLen;
import net.cyan.commons.validate.annotation.MinLen;
import net.cyan.commons.validate.annotation.Pattern;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.commons.validate.annotation.Warning;
import net.cyan.crud.annotation.Unique;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 记录数据项信息的实体类
 *
 */
@Entity(table = "PFSTATITEM", keys = "itemId")
public class StatItem
{
    @Generatable(length = 3)
    private Integer itemId;                     //数据项ID

    @Require
    @Unique
    @ColumnDescription(type = "varchar(250)")
    private String itemName;                   //数据项名字

    /**
     * Key of the parent table; statTable holds the loaded object and is not serialized.
     */
    @Index
    private Integer tableId;

    @NotSerialized
    private StatTable statTable;

    /**
     * Unique only within one table; e.g. "sale_amt" matches the pattern, while "Sale" and "1ab"
     * fail.
     */
    @Require
    @Unique(with = "tableId")
    @MaxLen(20)
    @MinLen(3)
    @Pattern(value = "^[a-z][0-9a-z_]*$", message = "stat.code_pattern")
    @ColumnDescription(type = "varchar(20)")
    public String itemCode;                         //数据项编码，只允许以小写字母打头，包含数字，小写字母，下划线，长度3-20位

    @Require
    private StatDataType dataType;              //数据类型

    /**
     * Query that yields the item's value, stored as a clob.
     */
    @ColumnDescription(type = "clob")
    private String sql;                         //数据项的取值sql

    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    public Integer getItemId()
    {
        return itemId;
    }

    public void setItemId(Integer itemId)
    {
        this.itemId = itemId;
    }

    public String getItemName()
    {
        return itemName;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public Integer getTableId()
    {
        return tableId;
    }

    public void setTableId(Integer tableId)
    {
        this.tableId = tableId;
    }

    public StatTable getStatTable()
    {
        return statTable;
    }

    public void setStatTable(StatTable statTable)
    {
        this.statTable = statTable;
    }

    public String getItemCode()
    {
        return itemCode;
    }

    public void setItemCode(String itemCode)
    {
        this.itemCode = itemCode;
    }

    public StatDataType getDataType()
    {
        return dataType;
    }

    public void setDataType(StatDataType dataType)
    {
        this.dataType = dataType;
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

    /**
     * The column name is the code upper-cased, e.g. "sale_amt" becomes SALE_AMT; a null code
     * throws NullPointerException.
     */
    public static String getDataColumnName(String itemCode)
    {
        return itemCode.toUpperCase();
    }

    @NotSerialized
    public String getDataColumnName()
    {
        return getDataColumnName(itemCode);
    }

    /**
     * Returns the code when it equals, ignoring case, one of the fixed data-table columns (DEPTID,
     * STATDATE, AREAID, AREACODE, CREATETIME) that an upper-cased item column would collide with;
     * otherwise returns null.
     */
    @FieldValidator("itemCode")
    @Warning("stat.item_code")
    public String checkItemName()
    {
        if ("DEPTID".equalsIgnoreCase(itemCode) || "STATDATE".equalsIgnoreCase(itemCode) ||
                "AREAID".equalsIgnoreCase(itemCode) || "AREACODE".equalsIgnoreCase(itemCode) ||
                "CREATETIME".equalsIgnoreCase(itemCode))
            return itemCode;

        return null;
    }

    /**
     * The item name serves as its display text.
     */
    @Override
    public String toString()
    {
        return itemName;
    }

    /**
     * Equality and hash use itemId alone, so the id must be set before items go into sets or maps.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof StatItem)) return false;

        StatItem statItem = (StatItem) o;

        return itemId.equals(statItem.itemId);

    }

    @Override
    public int hashCode()
    {
        return itemId.hashCode();
    }
}
