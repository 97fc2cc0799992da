/*
 * Pairs a Payload with the device token it is sent to and a numeric id, forming one push request.
 */
package com.jalderia.im.ios.dbay.apns4j.model;

/**
 * 一条推送：目标设备的deviceToken、消息内容和消息id
 */
public class PushNotification
{
    /**
     * Primitive int, so an id that was never set reads 0.
     */
    private int id;

    private String token;

    private Payload payload;

    public PushNotification()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public Payload getPayload()
    {
        return payload;
    }

    public void setPayload(Payload payload)
    {
        this.payload = payload;
    }
}
