/*
 * Holds one entry returned by the Apple push feedback service: a device token that could not be
 * reached and the time that token was reported as invalid.
 */
package com.jalderia.im.ios.dbay.apns4j.model;

import java.util.Date;

/**
 * APNs反馈服务返回的一项：推送不成功的设备的deviceToken和失效的时间
 */
public class Feedback
{
    private String token;

    /**
     * Time the token stopped being valid; null until it is set.
     */
    private Date time;

    public Feedback()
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

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }
}
