/*
 * Persistent entity for the table OASCHEDULETYPE, keyed by value, holding a schedule type's name,
 * icon bytes and extension, icon update time and sort number.
 */
package com.jalderia.oa.schedule;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 日程类型，带一个图标
 */
@Entity(table = "OASCHEDULETYPE", keys = "value")
public class Type
{
    @Generatable(length = 9)
    private Integer value;

    /**
     * 类型名称
     */
    @ColumnDescription(type = "varchar(100)")
    private String name;

    /**
     * 图标内容
     */
    @NotSerialized
    private byte[] iconContent;

    /**
     * 图标扩展名
     */
    @ColumnDescription(type = "varchar(20)")
    private String iconExt;

    /**
     * 图标更新时间
     */
    private Date updateTime;

    /**
     * 排序号
     */
    private Integer orderId;

    public Integer getValue()
    {
        return value;
    }

    public void setValue(Integer value)
    {
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this entity's icon.
     */
    public byte[] getIconContent()
    {
        return iconContent;
    }

    public void setIconContent(byte[] iconContent)
    {
        this.iconContent = iconContent;
    }

    public String getIconExt()
    {
        return iconExt;
    }

    public void setIconExt(String iconExt)
    {
        this.iconExt = iconExt;
    }

    /**
     * Only the setter changes this value. Whoever replaces the icon content must also set this
     * field.
     */
    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
