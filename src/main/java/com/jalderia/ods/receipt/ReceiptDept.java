/*
 * Join row between a receipt and one department that must reply, keyed by the receipt and
 * department ids; the order and the replied flag are stored on the row itself. Dept and
 * ReceiptReply are loaded by the persistence layer from the same key columns. The receive record
 * is looked up on demand through a statically injected DAO provider and cached in a transient
 * field. The link text is taken from the loaded reply.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.platform.organ.Dept;

import java.util.Collections;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 需要回复回执的一个单位及其回复情况
 */
@Entity(table = "ODRECEIPTDEPT", keys = {"receiptId", "deptId"})
public class ReceiptDept
{
    // Static, so every instance shares one provider; get() is called on each lookup instead of
    // holding a DAO.
    @Inject
    private static Provider<ReceiptDao> daoProvider;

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

    // Transient cache for getReceiveBase; a null result is not cached, so a department without a
    // receive record queries again on each call.
    private transient ReceiveBase receiveBase;

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    /**
     * 本单位收到回执文件的接收记录（回执的公文发给本单位的收文），没有时为null；列表的状态和打开链接用它
     */
    @NotSerialized
    public ReceiveBase getReceiveBase() throws Exception
    {
        // Needs the Receipt object, not only receiptId, because the document id comes from it;
        // with no receipt set, the method returns null without querying.
        if (receiveBase == null && receipt != null && receipt.getDocumentId() != null && deptId != null)
        {
            List<ReceiveBase> receiveBases = daoProvider.get().getReceiveBases(Collections.singletonList(deptId),
                    receipt.getDocumentId());
            // When several receive records match, the first one returned is used.
            if (!receiveBases.isEmpty())
                receiveBase = receiveBases.get(0);
        }
        return receiveBase;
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
