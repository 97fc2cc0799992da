/*
 * An Apple Push Notification service that sends a payload to a device token or a prepared
 * PushNotification, returns feedback entries, and shuts down.
 */
package com.jalderia.im.ios.dbay.apns4j;

import com.jalderia.im.ios.dbay.apns4j.model.Feedback;
import com.jalderia.im.ios.dbay.apns4j.model.Payload;
import com.jalderia.im.ios.dbay.apns4j.model.PushNotification;

import java.util.List;

/**
 * Apple Push Notification Service
 *
 */
public interface IApnsService
{

    void sendNotification(String deviceToken, Payload payload);

    void sendNotification(PushNotification msg);

    void shutdown();

    List<Feedback> getFeedbacks();

}
