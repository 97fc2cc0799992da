/*
 * Stored feedback of one department to an assignment slip, keyed by receipt id and department id,
 * with a replied flag, reply time, user, clob content and attachment id. Unlike ReceiptReply it
 * has no contact fields and no link text, and it defines no equals or hashCode, so instances
 * compare by identity.
 */
package com.jalderia.ods.receipt.assign;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 一个单位对批办笺的反馈
 */
@Entity(table = "ODASSIGNRECEIPTREPLY", keys = {"receiptId", "deptId"})
public class AssignReceiptReply
{
    private Long receiptId;

    private Integer deptId;

    // A boxed Boolean, so an unsaved or unset row can hold null rather than false.
    private Boolean replied;

    private Date replyTime;

    private Integer userId;

    // Mapped as a clob, so the text is not bound by a varchar length.
    @ColumnDescription(type = "clob")
    private String content;

    private Long attachmentId;

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Boolean getReplied()
    {
        return replied;
    }

    public void setReplied(Boolean replied)
    {
        this.replied = replied;
    }

    public Date getReplyTime()
    {
        return replyTime;
    }

    public void setReplyTime(Date replyTime)
    {
        this.replyTime = replyTime;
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

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }
}
