/*
 * Carries the visible part of a push message, namely alert text, badge number and sound name.
 * PushNotification pairs it with the target device token.
 */
package com.jalderia.im.ios.dbay.apns4j.model;

/**
 * 推送消息的内容：提示文字、角标数字和提示音
 */
public class Payload
{
    private String alert;

    /**
     * Integer rather than int, so the badge can be left unset as null instead of defaulting to 0.
     */
    private Integer badge;

    private String sound;

    public Payload()
    {
    }

    public String getAlert()
    {
        return alert;
    }

    public void setAlert(String alert)
    {
        this.alert = alert;
    }

    public Integer getBadge()
    {
        return badge;
    }

    public void setBadge(Integer badge)
    {
        this.badge = badge;
    }

    public String getSound()
    {
        return sound;
    }

    public void setSound(String sound)
    {
        this.sound = sound;
    }
}
