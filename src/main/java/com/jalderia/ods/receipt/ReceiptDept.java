package com.jalderia.ods.receipt;

import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 需要回复回执的一个单位及其回复情况
 */
@Entity(table = "ODRECEIPTDEPT", keys = {"receiptId", "deptId"})
public class ReceiptDept
{
    private Long receiptId;

    @NotSerialized
    private Receipt receipt;

    private Integer deptId;

    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    private Integer orderId;

    private boolean replied;

    @ToOne({"RECEIPTID", "DEPTID"})
    @NotSerialized
    private ReceiptReply receiptReply;

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public Receipt getReceipt()
    {
        return receipt;
    }

    public void setReceipt(Receipt receipt)
    {
        this.receipt = receipt;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public boolean isReplied()
    {
        return replied;
    }

    public void setReplied(boolean replied)
    {
        this.replied = replied;
    }

    public ReceiptReply getReceiptReply()
    {
        return receiptReply;
    }

    public void setReceiptReply(ReceiptReply receiptReply)
    {
        this.receiptReply = receiptReply;
    }

    /**
     * 联系人和电话，来自回复
     */
    @NotSerialized
    public String getLinkInfo()
    {
        return receiptReply == null ? null : receiptReply.getLinkInfo();
    }
}
