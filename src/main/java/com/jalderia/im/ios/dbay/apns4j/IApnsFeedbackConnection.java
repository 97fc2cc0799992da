package com.jalderia.im.ios.dbay.apns4j;

import com.jalderia.im.ios.dbay.apns4j.model.Feedback;

import java.util.List;

/**
 * ios推送反馈
 */

public interface IApnsFeedbackConnection
{
    /**
     * 获取 APNS Server feedback
     * @return Apple返回的推送不成功的消息的设备信息
     */
    List<Feedback> getFeedbacks();
}
