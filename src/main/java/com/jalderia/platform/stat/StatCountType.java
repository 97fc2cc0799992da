package com.jalderia.platform.stat;

/**
 * 统计的方式
 *
 */
public enum StatCountType
{
    /**
     * 累计统计
     */
    COUNT,

    /**
     * 事件更新统计
     */
    LATEST
}
