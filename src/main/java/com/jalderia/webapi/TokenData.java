/*
 * Carries a token with two forms of expiry that are set independently; nothing here keeps
 * expiredDate and expiredTime in agreement.
 */
package com.jalderia.webapi;

import java.util.Date;

/**
 * 登录或刷新Token返回的Token信息：Token文字、过期的时间和有效的秒数；登录不成功时为空对象
 */
public class TokenData
{
    private String token;

    private Date expiredDate;

    /**
     * 有效时间，单位是秒
     */
    private int expiredTime;

    /**
     * A fresh object has a null token and date and an expiredTime of 0, which is the empty result
     * given for a failed login.
     */
    public TokenData()
    {
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public Date getExpiredDate()
    {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate)
    {
        this.expiredDate = expiredDate;
    }

    public int getExpiredTime()
    {
        return expiredTime;
    }

    public void setExpiredTime(int expiredTime)
    {
        this.expiredTime = expiredTime;
    }
}
