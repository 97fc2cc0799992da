/*
 * Persistent entity for one receipt request attached to a sent document. Its scalar columns hold
 * the ids, title, times and flags, while the @ToOne and @ManyToMany fields are loaded by the
 * persistence layer from the document, the sending department and two join tables. The linked
 * objects are marked @NotSerialized, so only the plain ids and values travel with page state, and
 * code that needs the document or department must load them again by documentId or deptId.
 * toString gives the title, which is null for an untitled receipt.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.OrderBy;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 回执：发文要求接收单位回复的回执，记录发文、回复时限和接收单位
 */
@Entity(table = "ODRECEIPT", keys = "receiptId")
public class Receipt
{
    @Generatable
    private Long receiptId;

    /**
     * 回执的类型，对应回执组件
     */
    private String type;

    private String title;

    private String sendNumber;

    private Long documentId;

    /**
     * Loaded through the DOCUMENTID column, the same column as documentId, so calling
     * setDocumentId alone leaves this object as it was in memory.
     */
    @ToOne("DOCUMENTID")
    @NotSerialized
    private OfficeDocument document;

    /**
     * 发文单位
     */
    private Integer deptId;

    /**
     * Joined on the DEPTID column behind deptId; setDeptId leaves this object as it was.
     */
    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    private Integer creator;

    private Date sendTime;

    /**
     * Whether the receipt has been sent; it is a primitive, so a new instance starts as false.
     */
    private boolean sended;

    /**
     * 回复时限
     */
    private Date deadline;

    /**
     * 预警时间
     */
    private Date warningTime;

    /**
     * 反馈列表的排序方式
     */
    private ReceiptOrderType orderType;

    /**
     * 需要回复的单位
     */
    @ManyToMany(table = "ODRECEIPTDEPT")
    @OrderBy(column = "ORDERID")
    @NotSerialized
    private List<Dept> receiptDepts;

    /**
     * 可以查看回复的用户
     */
    @ManyToMany(table = "ODRECEIPTAUTHUSER")
    @NotSerialized
    private List<User> authUsers;

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public OfficeDocument getDocument()
    {
        return document;
    }

    public void setDocument(OfficeDocument document)
    {
        this.document = document;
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

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public boolean isSended()
    {
        return sended;
    }

    public void setSended(boolean sended)
    {
        this.sended = sended;
    }

    public Date getDeadline()
    {
        return deadline;
    }

    public void setDeadline(Date deadline)
    {
        this.deadline = deadline;
    }

    public Date getWarningTime()
    {
        return warningTime;
    }

    public void setWarningTime(Date warningTime)
    {
        this.warningTime = warningTime;
    }

    public ReceiptOrderType getOrderType()
    {
        return orderType;
    }

    public void setOrderType(ReceiptOrderType orderType)
    {
        this.orderType = orderType;
    }

    /**
     * Departments from ODRECEIPTDEPT, ordered by ORDERID; the per-department replied flag lives on
     * ReceiptDept rows, not in this plain list.
     */
    public List<Dept> getReceiptDepts()
    {
        return receiptDepts;
    }

    public void setReceiptDepts(List<Dept> receiptDepts)
    {
        this.receiptDepts = receiptDepts;
    }

    public List<User> getAuthUsers()
    {
        return authUsers;
    }

    public void setAuthUsers(List<User> authUsers)
    {
        this.authUsers = authUsers;
    }

    /**
     * Used wherever the receipt is shown as text; returns null when no title is set.
     */
    public String toString()
    {
        return title;
    }
}
