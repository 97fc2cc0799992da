package com.jalderia.weixin.message;

/**
 * 微信消息的状态
 */
public enum MessageState
{
    /**
     * 已发送
     */
    SENDED,

    /**
     * 已经由微信接收
     */
    RECEIVED,

    /**
     * 发送失败
     */
    FAIL
}
