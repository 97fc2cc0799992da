package com.jalderia.im;

/**
 * 信息类型
 */

public enum MessageType
{
    /**
     *  文本消息
     */
    text,
    /**
     *  短信
     */
    sms,
    /**
     *  html消息
     */
    html,
    /**
     *  图片消息
     */
    image,
    /**
     *  文件消息
     */
    file,

}
