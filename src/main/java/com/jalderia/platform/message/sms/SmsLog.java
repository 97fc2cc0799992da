/*
 * Entity with one row per SMS and phone number, created by SmsService.send in state notsended and
 * then updated with the send result and with later delivery receipts. SmsReceipt and SmsReply
 * point back to it through smsId, and receipts are matched to it by messageId or by serial plus
 * phone.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 短信发送记录，一条记录对应发给一个号码的一条短信
 */
@Entity(table = "PFSMSLOG", keys = "smsId")
public class SmsLog
{
    /**
     * Generated key of up to 13 digits; SmsService reads it right after add to link the
     * SmsReceipt, so it must be assigned by then.
     */
    @Generatable(length = 13)
    private Long smsId;

    /**
     * One number per row; SmsService splits a comma-separated list into separate rows.
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * The text as sent, including any department signature.
     */
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    /**
     * 发送者
     */
    private Integer userId;

    /**
     * Loaded through the USERID column and kept out of serialized output.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 发送者所在部门
     */
    private Integer deptId;

    /**
     * 消息的发送部门和接收部门，用来选择短信网关中的帐号
     */
    private Integer fromDeptId;

    /**
     * Copied from the message's receiving department.
     */
    private Integer toDeptId;

    /**
     * 发送短信的业务代码，有业务代码的短信分配流水号，以便把回复对应到短信
     */
    @ColumnDescription(type = "varchar(50)")
    private String messageCode;

    /**
     * 流水号，附加在发送号码后面，回复短信时带回
     */
    @Index
    @ColumnDescription(type = "varchar(20)")
    private String serial;

    /**
     * 短信网关返回的短信ID
     */
    @Index
    @ColumnDescription(type = "varchar(50)")
    private String messageId;

    /**
     * 同一条消息发出的短信共用一个回执ID
     */
    @Index
    @ColumnDescription(type = "varchar(32)")
    private String receiptId;

    /**
     * Set when the row is created and reset to the time of the send attempt.
     */
    private Date sendTime;

    /**
     * Flow: notsended at creation, then sended or error after the sender runs; cancelSms moves
     * notsended to canceled; a delivery receipt sets accepted or error.
     */
    private SmsState state;

    /**
     * Holds the exception message (or its toString when the message is empty) or the error text
     * from a receipt.
     */
    @ColumnDescription(type = "varchar(500)")
    private String error;

    public Long getSmsId()
    {
        return smsId;
    }

    public void setSmsId(Long smsId)
    {
        this.smsId = smsId;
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

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getFromDeptId()
    {
        return fromDeptId;
    }

    public void setFromDeptId(Integer fromDeptId)
    {
        this.fromDeptId = fromDeptId;
    }

    public Integer getToDeptId()
    {
        return toDeptId;
    }

    public void setToDeptId(Integer toDeptId)
    {
        this.toDeptId = toDeptId;
    }

    /**
     * SmsService stores the message's app here.
     */
    public String getMessageCode()
    {
        return messageCode;
    }

    public void setMessageCode(String messageCode)
    {
        this.messageCode = messageCode;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public String getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(String receiptId)
    {
        this.receiptId = receiptId;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public SmsState getState()
    {
        return state;
    }

    public void setState(SmsState state)
    {
        this.state = state;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }
}
