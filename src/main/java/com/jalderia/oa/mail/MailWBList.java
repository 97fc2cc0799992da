/*
 * Stores one address in a user's black or white list, in OAMAILWBLIST under a generated listId.
 * type 0 is white and 1 is black, and orderId is a sort number. MailDao.getWBListAddresses reads
 * the addresses for one user and type. PopReceiveService matches them against senders, ignoring
 * case and surrounding spaces. An address on both lists is refused, because the black-list check
 * alone rejects it.
 */
package com.jalderia.oa.mail;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 用户的邮件黑白名单里的一个地址
 */
@Entity(table = "OAMAILWBLIST", keys = "listId")
public class MailWBList
{
    @Generatable(length = 9)
    private Integer listId;

    /**
     * 名单所属的用户
     */
    private Integer userId;

    /**
     * 邮件地址
     */
    @ColumnDescription(type = "varchar(250)")
    private String address;

    /**
     * 类型：0白名单，1黑名单
     */
    private Integer type;

    /**
     * 排序号
     */
    private Integer orderId;

    public Integer getListId()
    {
        return listId;
    }

    public void setListId(Integer listId)
    {
        this.listId = listId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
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
