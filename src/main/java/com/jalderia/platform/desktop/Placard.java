/*
 * Persistent desktop notice addressed either to a department or to a single user, with text
 * content and a sort order.
 */
package com.jalderia.platform.desktop;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 桌面的公告牌：发给部门或者发给用户的一条公告内容
 *
 */
@Entity(table = "PFPLACARD", keys = "placardId")
public class Placard
{
    /**
     * Generated key, which queries also use to break ties in the ordering.
     */
    @Generatable(length = 9)
    private Integer placardId;

    /**
     * 发给的部门，发给用户时为空
     */
    @Index
    private Integer deptId;

    /**
     * 发给的用户，发给部门时为空
     */
    @Index
    private Integer userId;

    /**
     * Notice text, held in a varchar(4000) column.
     */
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    /**
     * Sort key; queries order by it first and then by placardId.
     */
    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    public Integer getPlacardId()
    {
        return placardId;
    }

    public void setPlacardId(Integer placardId)
    {
        this.placardId = placardId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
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
