/*
 * Result of sending to a single phone number.
 */
package com.jalderia.sms;

/**
 * 短信发送给一个手机号码的结果：短信id，或者发送失败时的错误信息
 */
public class SendResultItem
{
    private String phone;

    /**
     * 短信id，用于对应回执和回复
     */
    private long smsId;

    /**
     * 错误信息，为空表示发送成功
     */
    private String error;

    public SendResultItem()
    {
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
     * Primitive long, so an item that failed and never got an id reports 0.
     */
    public long getSmsId()
    {
        return smsId;
    }

    public void setSmsId(long smsId)
    {
        this.smsId = smsId;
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
