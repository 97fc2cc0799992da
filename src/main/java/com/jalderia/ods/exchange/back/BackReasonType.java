/*
 * Names one category of reasons for sending a receive back, stored in ODBACKREASONTYPE with a
 * generated reasonTypeId, a deptId and an orderId; no code here sorts or filters by them.
 */
package com.jalderia.ods.exchange.back;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 收文退回的原因分类
 */
@Entity(table = "ODBACKREASONTYPE", keys = "reasonTypeId")
public class BackReasonType
{
    /**
     * Filled by the persistence layer on insert.
     */
    @Generatable
    private Integer reasonTypeId;

    private String reasonTypeName;

    private Integer deptId;

    private Integer orderId;

    public Integer getReasonTypeId()
    {
        return reasonTypeId;
    }

    public void setReasonTypeId(Integer reasonTypeId)
    {
        this.reasonTypeId = reasonTypeId;
    }

    public String getReasonTypeName()
    {
        return reasonTypeName;
    }

    public void setReasonTypeName(String reasonTypeName)
    {
        this.reasonTypeName = reasonTypeName;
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
