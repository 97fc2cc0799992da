/*
 * Entity with one row per SMS, created by SmsService.send next to the SmsLog it points to. All
 * rows for one message share the receiptId of their SmsLog, so replies to that message can be
 * gathered together. Delivery receipts set receiveTime once; replies set firstReplyTime once and
 * append their text to content.
 */
package com.jalderia.platform.message.sms;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 短信回执，记录一条短信的接收人、送达时间和接收人的回复
 */
@Entity(table = "PFSMSRECEIPT", keys = "smsReceiptId")
public class SmsReceipt
{
    /**
     * This generated key is what SmsDao.cancelSms receives as keys.
     */
    @Generatable(length = 13)
    private Long smsReceiptId;

    /**
     * 回执ID，同一条消息发出的短信共用
     */
    @Index
    @ColumnDescription(type = "varchar(32)")
    private String receiptId;

    /**
     * Indexed because SmsDao.getSmsReceipt looks receipts up by it for every incoming receipt.
     */
    @Index
    private Long smsId;

    /**
     * 对应的短信
     */
    @NotSerialized
    @ToOne("SMSID")
    private SmsLog sms;

    /**
     * 接收人
     */
    private Integer userId;

    /**
     * Filled only when the number came from the recipient's user record; null for explicitly given
     * numbers.
     */
    @ColumnDescription(type = "varchar(50)")
    private String userName;

    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * 送达时间
     */
    private Date receiveTime;

    /**
     * 回复内容，多次回复依次连接
     */
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    /**
     * 第一次回复的时间
     */
    private Date firstReplyTime;

    public Long getSmsReceiptId()
    {
        return smsReceiptId;
    }

    public void setSmsReceiptId(Long smsReceiptId)
    {
        this.smsReceiptId = smsReceiptId;
    }

    public String getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(String receiptId)
    {
        this.receiptId = receiptId;
    }

    public Long getSmsId()
    {
        return smsId;
    }

    public void setSmsId(Long smsId)
    {
        this.smsId = smsId;
    }

    public SmsLog getSms()
    {
        return sms;
    }

    public void setSms(SmsLog sms)
    {
        this.sms = sms;
    }

    /**
     * 对应的短信发送记录，同getSms
     */
    @NotSerialized
    public SmsLog getSmsLog()
    {
        // Returns the same field as getSms and is likewise excluded from serialized output.
        return sms;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    /**
     * Set only by the first successful delivery receipt; later ones leave it unchanged.
     */
    public Date getReceiveTime()
    {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    /**
     * Replies are joined with a newline: "yes" then "ok" gives "yes\nok", within the
     * 4000-character column.
     */
    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Set by the first reply and never overwritten.
     */
    public Date getFirstReplyTime()
    {
        return firstReplyTime;
    }

    public void setFirstReplyTime(Date firstReplyTime)
    {
        this.firstReplyTime = firstReplyTime;
    }
}
