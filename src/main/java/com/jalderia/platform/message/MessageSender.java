package com.jalderia.platform.message;

/**
 * 消息发送器，用来发送各种消息
 */
public interface MessageSender
{
    /**
     * 发送一条消息，即时发送或者记录起来，后续再发
     *
     * @param message 要发送的消息
     * @throws Exception
     */
    public void send(Message message) throws Exception;

    /**
     * 获取发送器的类型
     *
     * @return 发送器类型
     */
    public String getType();
}
