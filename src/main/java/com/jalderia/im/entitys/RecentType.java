package com.jalderia.im.entitys;

/**
 * 用户相互的聊天窗口分组，有多对多、一对多两种情况
 *
 */
public enum RecentType
{
    /**
     * 一对多  或者 多对多的临时讨论组
     */
    USER,

    /**
     * 群讨论
     */
    GROUP
}
