/*
 * Carries the common statistics request: the type, the data items and the dates, each allowed in
 * more than one form. Type and items can be given as loaded objects, which are transient and not
 * serialized, or as ids or codes that do survive serialization. initDate truncates the three dates
 * to whole days, and getDate(StatTable) then decides per table whether one day is read or the
 * range is summed.
 */
package com.jalderia.platform.stat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.DateUtils;

/**
 * 统计接口的参数：分类（对象、id或编码），数据项（对象、id或"表编号.项目编号"），以及日期。
 * 给出date时取这一天的数据，否则合计startDate到endDate（都包含）的数据
 *
 */
public class StatParam implements Serializable
{
    /**
     * Fixed so serialized parameters stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 6402118745396651233L;

    /**
     * Both transient and NotSerialized, so the loaded type is dropped from either kind of
     * serialization and a receiver has to rebuild it from typeId or typeCode.
     */
    @NotSerialized
    private transient StatType type;

    private Integer typeId;

    private String typeCode;

    /**
     * Dropped from serialization like type; itemIds or itemCodes are what travel with the request.
     */
    @NotSerialized
    private transient List<StatItem> items;

    private List<Integer> itemIds;

    /**
     * Each code names a table number and an item number joined by a dot.
     */
    private List<String> itemCodes;

    /**
     * When set, a single day is used and the range below is ignored.
     */
    private Date date;

    private Date startDate;

    private Date endDate;

    @NotSerialized
    public StatType getType()
    {
        return type;
    }

    public void setType(StatType type)
    {
        this.type = type;
    }

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    public String getTypeCode()
    {
        return typeCode;
    }

    public void setTypeCode(String typeCode)
    {
        this.typeCode = typeCode;
    }

    @NotSerialized
    public List<StatItem> getItems()
    {
        return items;
    }

    public void setItems(List<StatItem> items)
    {
        this.items = items;
    }

    public List<Integer> getItemIds()
    {
        return itemIds;
    }

    public void setItemIds(List<Integer> itemIds)
    {
        this.itemIds = itemIds;
    }

    public List<String> getItemCodes()
    {
        return itemCodes;
    }

    public void setItemCodes(List<String> itemCodes)
    {
        this.itemCodes = itemCodes;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    /**
     * 把日期截到天，数据表中的统计日期都是整天
     */
    public void initDate()
    {
        // Each date is handled separately, so any of the three may be null.
        if (date != null)
            date = DateUtils.truncate(date);
        if (startDate != null)
            startDate = DateUtils.truncate(startDate);
        if (endDate != null)
            endDate = DateUtils.truncate(endDate);
    }

    /**
     * 一张统计表要取数据的日期。累计统计的表在没有指定日期时合计日期范围，返回null；
     * 事件更新统计的表保存的是每天的最新状态，只能取一天，没有指定日期时取结束日期，
     * 没有结束日期时取前一天
     *
     * @param statTable 统计表
     * @return 日期，为null时合计日期范围
     */
    public Date getDate(StatTable statTable)
    {
        // Example: for a LATEST table with date and endDate both null, the result is the start of
        // yesterday; with endDate set, endDate is returned.
        if (date == null && statTable.getCountType() == StatCountType.LATEST)
            return endDate != null ? endDate : DateUtils.truncate(DateUtils.addDate(new Date(), -1));

        // For other count types this is just date, so null here tells the caller to sum from
        // startDate to endDate.
        return date;
    }
}
