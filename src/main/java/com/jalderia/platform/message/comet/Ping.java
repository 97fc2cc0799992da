package com.jalderia.platform.message.comet;

/**
 * Ping 消息
 */
public enum Ping
{
    /**
     * Single-constant enum, so every Ping is this one shared value.
     */
    instance
}
