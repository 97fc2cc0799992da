/*
 * Plain carrier for a captcha sent to the client; it does no encoding or checking itself.
 */
package com.jalderia.webapi;

/**
 * 发给前端的验证码：验证码id和BASE64编码的图像，验证时把id和用户输入的答案一起提交
 */
public class CaptchaData
{
    /**
     * Only identifies the captcha; the answer is not part of this object.
     */
    private String id;

    /**
     * BASE64编码的jpg图像
     */
    private String data;

    public CaptchaData()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }
}
