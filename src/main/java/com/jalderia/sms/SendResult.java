/*
 * Carries a gateway reply: either an overall error for the whole request or, when error is empty,
 * a list with one result per phone number.
 */
package com.jalderia.sms;

import java.util.List;

/**
 * 短信网关发送接口返回的结果：整体的错误信息，或者每个手机号码的发送结果
 */
public class SendResult
{
    /**
     * 整体的错误信息，如认证失败，为空表示请求被接受
     */
    private String error;

    private List<SendResultItem> items;

    public SendResult()
    {
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public List<SendResultItem> getItems()
    {
        return items;
    }

    public void setItems(List<SendResultItem> items)
    {
        this.items = items;
    }
}
