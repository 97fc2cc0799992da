/*
 * Entity for PFDEPTMERGEBAK rows, which the DAO's backup insert fills with one row per affected
 * record: table name, merge item ID and the record's primary key value. All three fields form the
 * entity key.
 */
package com.jalderia.platform.deptmerge.entity;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

@Entity(table = "PFDEPTMERGEBAK", keys = {"tableName", "itemId", "keyValue"})
public class DeptMergeBak
{
    private String tableName;

    private Integer itemId;

    // Kept out of serialization, while itemId carries the plain ID.
    @NotSerialized
    private DeptMergeItem deptMergeItem;

    // Holds the single key value copied from the merged table's key column.
    @ColumnDescription(type = "number(18)")
    private Integer keyValue;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public Integer getKeyValue()
    {
        return keyValue;
    }

    public void setKeyValue(Integer keyValue)
    {
        this.keyValue = keyValue;
    }

    public Integer getItemId()
    {
        return itemId;
    }

    public void setItemId(Integer itemId)
    {
        this.itemId = itemId;
    }

    public DeptMergeItem getDeptMergeItem()
    {
        return deptMergeItem;
    }

    public void setDeptMergeItem(DeptMergeItem deptMergeItem)
    {
        this.deptMergeItem = deptMergeItem;
    }
}
