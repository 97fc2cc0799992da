/*
 * Plain data object returned by receipt receivers; BaseSmsSender fills it from a JSON array, and
 * SmsService.process uses it to find the SmsLog by messageId first, then by serial plus phone.
 */
package com.jalderia.platform.message.sms;

import java.util.Date;

/**
 * 短信网关返回的一条回执，content为空时是送达回执，否则是接收人的回复
 */
public class ReceiptInfo
{
    /**
     * 短信网关返回的短信ID
     */
    private String messageId;

    /**
     * 流水号，回复时带回
     */
    private String serial;

    /**
     * Used with serial to match a receipt when there is no messageId or the messageId finds
     * nothing.
     */
    private String phone;

    /**
     * 送达或回复的时间
     */
    private Date time;

    /**
     * 是否送达
     */
    private boolean success = true;

    /**
     * 未送达的原因
     */
    private String error;

    /**
     * 回复的内容
     */
    private String content;

    public String getMessageId()
    {
        return messageId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    /**
     * Defaults to true, so a receipt without this field counts as delivered; it is read only when
     * content is null.
     */
    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    /**
     * Only null means a delivery receipt: an empty string is still handled as a reply.
     */
    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
