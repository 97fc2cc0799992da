/*
 * Entity with one row per received reply, stored by SmsService.process whether or not the reply
 * could be matched to a sent SMS; it is then passed to every SmsReplyProcessor.
 */
package com.jalderia.platform.message.sms;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 收到的一条短信回复
 */
@Entity(table = "PFSMSREPLY", keys = "replyId")
public class SmsReply
{
    /**
     * Generated key of up to 13 digits.
     */
    @Generatable(length = 13)
    private Long replyId;

    /**
     * The number the reply came from, as given in the receipt.
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * 回复时带回的流水号
     */
    @ColumnDescription(type = "varchar(20)")
    private String serial;

    /**
     * Holds this reply alone, unlike SmsReceipt, which joins all replies.
     */
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    /**
     * The receipt's time, or the processing time when the receipt has none.
     */
    private Date replyTime;

    /**
     * 回复的短信，没有找到对应的短信时为空
     */
    private Long smsId;

    public Long getReplyId()
    {
        return replyId;
    }

    public void setReplyId(Long replyId)
    {
        this.replyId = replyId;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Date getReplyTime()
    {
        return replyTime;
    }

    public void setReplyTime(Date replyTime)
    {
        this.replyTime = replyTime;
    }

    public Long getSmsId()
    {
        return smsId;
    }

    public void setSmsId(Long smsId)
    {
        this.smsId = smsId;
    }
}
