/*
 * Persistent category of send numbers, stored in ODSENDNUMBERTYPE, belonging to a department and
 * placed by orderId; a plain bean whose Integer key is generated on save.
 */
package com.jalderia.ods.sendnumber;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 发文字号的分类
 */
@Entity(table = "ODSENDNUMBERTYPE", keys = "sendNumberTypeId")
public class SendNumberType
{
    /**
     * Generated key, null until the ORM saves the record.
     */
    @Generatable
    private Integer sendNumberTypeId;

    private String sendNumberTypeName;

    /**
     * Department the category belongs to.
     */
    private Integer deptId;

    /**
     * Sort position among categories; nothing here enforces that it is unique.
     */
    private Integer orderId;

    public Integer getSendNumberTypeId()
    {
        return sendNumberTypeId;
    }

    public void setSendNumberTypeId(Integer sendNumberTypeId)
    {
        this.sendNumberTypeId = sendNumberTypeId;
    }

    public String getSendNumberTypeName()
    {
        return sendNumberTypeName;
    }

    public void setSendNumberTypeName(String sendNumberTypeName)
    {
        this.sendNumberTypeName = sendNumberTypeName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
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
