/*
 * Entity for table ODRECEIPTWARN, one row per receipt keyed by receiptId, holding the yellow and
 * red warning flags plus a copy of the receipt's deadline and warning time. The Receipt
 * constructor builds a fresh row. It starts a flag as already set when the matching receipt date
 * is absent, the same value WarnService writes after sending that warning.
 */
package com.jalderia.ods.receipt;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Null;
import net.cyan.thunwind.annotation.Entity;

/**
 * 回执预警的红黄灯信息的表
 *
 * @see com.jalderia.ods.receipt.Receipt
 */
@Entity(table = "ODRECEIPTWARN", keys = "receiptId")
public class ReceiptWarn
{
    private Long receiptId;

    /**
     * Not serialized. WarnService reads it for the document id and target departments, so it must
     * be loaded when the row comes from the DAO.
     */
    @NotSerialized
    private Receipt receipt;

    /**
     * 是否被黄灯
     */
    private boolean warningTag;

    /**
     * 是否被红灯
     */
    private boolean redTag;

    /**
     * Declared through the imported java.util.Date, the same type as the fully qualified deadline
     * below.
     */
    private Date warningTime;


    private java.util.Date deadline;

    public ReceiptWarn()
    {
    }

    /**
     * Copies the id and deadline from the receipt. For example, a receipt with a deadline but no
     * warning time gives warningTag=true and redTag=false.
     */
    public ReceiptWarn(Receipt receipt)
    {
        setReceiptId(receipt.getReceiptId());
        setDeadline(receipt.getDeadline());
        if (Null.isNull(receipt.getWarningTime()))
        {
            setWarningTag(true);
        } else
        {
            setWarningTag(false);
        }


        if (Null.isNull(receipt.getDeadline()))
        {
            setRedTag(true);
        } else
        {
            setRedTag(false);
        }

        setWarningTime(receipt.getWarningTime());
    }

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

    public boolean isWarningTag()
    {
        return warningTag;
    }

    public void setWarningTag(boolean warningTag)
    {
        this.warningTag = warningTag;
    }

    public boolean isRedTag()
    {
        return redTag;
    }

    public void setRedTag(boolean redTag)
    {
        this.redTag = redTag;
    }

    public Date getWarningTime()
    {
        return warningTime;
    }

    public void setWarningTime(Date warningTime)
    {
        this.warningTime = warningTime;
    }

    public java.util.Date getDeadline()
    {
        return deadline;
    }

    public void setDeadline(java.util.Date deadline)
    {
        this.deadline = deadline;
    }
}
