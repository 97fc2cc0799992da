/*
 * Stored reply of one department to one receipt, keyed by receipt id and department id. It holds
 * the replied flag, reply time, replying user, contact fields, clob content and an attachment id,
 * and getLinkInfo joins the two contact fields for display.
 */
package com.jalderia.ods.receipt;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 一个单位对回执的回复
 */
@Entity(table = "ODRECEIPTREPLY", keys = {"receiptId", "deptId"})
public class ReceiptReply
{
    private Long receiptId;

    private Integer deptId;

    // A Boolean, so a reply that was never saved can hold null; ReceiptBasePage sets it to false
    // on new replies and to true when replying.
    private Boolean replied;

    private Date replyTime;

    private Integer userId;

    private String linkman;

    private String phone;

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

    public String getLinkman()
    {
        return linkman;
    }

    public void setLinkman(String linkman)
    {
        this.linkman = linkman;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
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

    /**
     * 联系人和电话
     */
    @NotSerialized
    public String getLinkInfo()
    {
        // When either part is missing the other is returned alone, e.g. a null linkman with phone
        // "123" gives "123"; when both are null the result is null.
        if (linkman == null)
            return phone;
        if (phone == null)
            return linkman;

        // When both are present they are joined by one space, e.g. linkman "A" and phone "B" give
        // "A B".
        return linkman + " " + phone;
    }
}
