/*
 * A send number definition in table ODSENDNUMBER, keyed by a generated sendNumberId. It keeps the
 * number format text in sendNumber, a display name, the owning department, an optional type id and
 * a sort order. sendNumberTypeId can be set to null in bulk by SendNumberDao.updateSendNumbersType
 * when the types it points to are deleted.
 */
package com.jalderia.ods.sendnumber;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 发文字号：字号的格式，如“某发〔{yyyy}〕{0}号”，及所属单位和分类
 */
@Entity(table = "ODSENDNUMBER", keys = "sendNumberId")
public class SendNumber
{
    @Generatable
    private Integer sendNumberId;

    private String sendNumberName;

    /**
     * 字号的格式
     */
    private String sendNumber;

    private Integer deptId;

    /**
     * This can be null: SendNumberDao.updateSendNumbersType clears it for numbers whose type was
     * deleted.
     */
    private Integer sendNumberTypeId;

    /**
     * This is the sort key within a department, used by the SendNumberDao list queries.
     */
    private Integer orderId;

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    public String getSendNumberName()
    {
        return sendNumberName;
    }

    public void setSendNumberName(String sendNumberName)
    {
        this.sendNumberName = sendNumberName;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getSendNumberTypeId()
    {
        return sendNumberTypeId;
    }

    public void setSendNumberTypeId(Integer sendNumberTypeId)
    {
        this.sendNumberTypeId = sendNumberTypeId;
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
