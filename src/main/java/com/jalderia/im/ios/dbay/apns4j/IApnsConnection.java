package com.jalderia.im.ios.dbay.apns4j;

import com.jalderia.im.ios.dbay.apns4j.model.Payload;
import com.jalderia.im.ios.dbay.apns4j.model.PushNotification;

import java.io.Closeable;

/**
 * Apple Push Notification Service Connection
 *
 */
public interface IApnsConnection extends Closeable
{

    /**
     * 发送推送消息
     * @param deviceToken ios系统提供的，用于标识具体的设备，
     * @param payload 推送消息 {@link Payload}
     */
    void sendNotification(String deviceToken, Payload payload);

    /**
     * 发送推送消息
     * @param msg 消息体
     */
    void sendNotification(PushNotification msg);

}
