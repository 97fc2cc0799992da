package com.jalderia.platform.message;

/**
 * 即时消息发送器
 */
public interface OnlineMessageSender extends MessageSender
{
}
