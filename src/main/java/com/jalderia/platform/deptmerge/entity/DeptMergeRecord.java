/*
 * Entity for PFDEPTMERGERECORD, one row per table and merge item, holding that table's MergeState
 * and last update time. The DAO sets state and updateTime by tableName and itemId, and reads back
 * rows not at state 2.
 */
package com.jalderia.platform.deptmerge.entity;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

@Entity(table = "PFDEPTMERGERECORD", keys = {"tableName", "itemId"})
public class DeptMergeRecord
{
    private String tableName;

    private Integer itemId;

    private Date updateTime;

    @NotSerialized
    private DeptMergeItem deptMergeItem;

    // Stored in a number(2) column, and the DAO writes it as a plain integer.
    @ColumnDescription(type = "number(2)")
    private MergeState state;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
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

    public MergeState getState()
    {
        return state;
    }

    public void setState(MergeState state)
    {
        this.state = state;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    // Equality uses only tableName and itemId, the entity keys; state, updateTime and
    // deptMergeItem are ignored. Both key fields must be non-null or a NullPointerException is
    // thrown.
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeptMergeRecord that = (DeptMergeRecord) o;
        if (!itemId.equals(that.itemId)) return false;
        if (!tableName.equals(that.tableName)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields so equal records hash alike: result = 31 * tableName.hashCode()
        // + itemId.hashCode().
        int result = tableName.hashCode();
        result = 31 * result + itemId.hashCode();

        return result;
    }
}
