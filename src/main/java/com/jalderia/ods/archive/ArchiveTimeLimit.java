/*
 * One archive retention period, such as permanent or a fixed number of years, chosen from a
 * dropdown. It is keyed by a generated id and sorted by orderId. Equality goes by that id, and the
 * shown text is the period's name.
 */
package com.jalderia.ods.archive;

import java.util.Objects;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 档案保管期限，如永久、定期30年、定期10年
 */
@Entity(table = "ODARCHIVETIMELIMIT", keys = "timeLimitId")
public class ArchiveTimeLimit
{
    /**
     * Generated key of up to 5 digits.
     */
    @Generatable(length = 5)
    private Integer timeLimitId;

    /**
     * 期限名称
     */
    @ColumnDescription(type = "varchar(50)")
    private String timeLimitName;

    /**
     * 排序
     */
    private Integer orderId;

    public Integer getTimeLimitId()
    {
        return timeLimitId;
    }

    public void setTimeLimitId(Integer timeLimitId)
    {
        this.timeLimitId = timeLimitId;
    }

    public String getTimeLimitName()
    {
        return timeLimitName;
    }

    public void setTimeLimitName(String timeLimitName)
    {
        this.timeLimitName = timeLimitName;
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
        // Two periods are equal only when their timeLimitId match, whatever their names.
        return this == o || o instanceof ArchiveTimeLimit
                && Objects.equals(timeLimitId, ((ArchiveTimeLimit) o).timeLimitId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(timeLimitId);
    }

    /**
     * 下拉框中显示期限名称
     */
    @Override
    public String toString()
    {
        // Gives null when no name is set.
        return timeLimitName;
    }
}
