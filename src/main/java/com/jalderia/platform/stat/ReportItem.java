/*
 * Persistent row describing one column of a statistics report, stored in PFSTATREPORTITEM with
 * itemId as its key. Its type decides which fields matter: a STATITEM entry points to a stat item
 * through statItemId, and an EXPRESSION entry computes its value from expression. The itemCode is
 * the key under which a department record exposes the item's amount and the name that expressions
 * refer to. Hidden entries get no column, but the department statistics still fetch hidden
 * stat-item entries, so expressions can use them.
 */
package com.jalderia.platform.stat;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.crud.annotation.Unique;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 统计报表项
 *
 */
@Entity(table = "PFSTATREPORTITEM", keys = "itemId")
public class ReportItem
{
    @Generatable(length = 9)
    private Integer itemId;

    /**
     * 报表项名称，不能为空
     */
    @Require
    @ColumnDescription(type = "varchar(250)")
    private String itemName;

    /**
     * 编码：不能为空，同一报表内不能重复
     */
    @Require
    @Unique(with = "reportId")
    @ColumnDescription(type = "varchar(250)")
    private String itemCode;

    /**
     * 可以手工添加
     */
    @ColumnDescription(type = "varchar(250)")
    private String groupName;

    /**
     * 所属统计报表
     */
    @Index
    private Integer reportId;

    @NotSerialized
    private StatReport report;

    /**
     * 条目类型
     */
    private ReportItemType type;

    /**
     * 关联的统计数据项，type为统计项时有值
     */
    private Integer statItemId;

    /**
     * Loaded through the STATITEMID column; ReportItemCrud shows its name read-only for stat-item
     * entries.
     */
    @NotSerialized
    @ToOne("STATITEMID")
    private StatItem statItem;

    /**
     * 表达式，type为表达式时使用
     */
    @ColumnDescription(type = "varchar(500)")
    private String expression;

    /**
     * 是否隐藏，不显示在统计列表中
     */
    @Require
    @ColumnDescription(defaultValue = "0")
    private Boolean hidden;

    /**
     * Position within the report, up to six digits; addItems fills it from getOrderValue.
     */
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

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public StatReport getReport()
    {
        return report;
    }

    public void setReport(StatReport report)
    {
        this.report = report;
    }

    public ReportItemType getType()
    {
        return type;
    }

    public void setType(ReportItemType type)
    {
        this.type = type;
    }

    public Integer getStatItemId()
    {
        return statItemId;
    }

    public void setStatItemId(Integer statItemId)
    {
        this.statItemId = statItemId;
    }

    public StatItem getStatItem()
    {
        return statItem;
    }

    public void setStatItem(StatItem statItem)
    {
        this.statItem = statItem;
    }

    public String getItemCode()
    {
        return itemCode;
    }

    public void setItemCode(String itemCode)
    {
        this.itemCode = itemCode;
    }

    public String getExpression()
    {
        return expression;
    }

    public void setExpression(String expression)
    {
        this.expression = expression;
    }

    public Boolean getHidden()
    {
        return hidden;
    }

    public void setHidden(Boolean hidden)
    {
        this.hidden = hidden;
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
     * The item name serves as the display text.
     */
    public String toString()
    {
        return itemName;
    }

    /**
     * Two instances are equal when their itemId values match; itemId must be set before comparing
     * or hashing.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ReportItem))
            return false;

        ReportItem that = (ReportItem) o;
        return itemId.equals(that.itemId);
    }

    public int hashCode()
    {
        return itemId.hashCode();
    }
}
