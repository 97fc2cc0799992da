/*
 * Stores and reads per-category last-update timestamps as configuration values, keyed by a fixed
 * prefix plus the category name and holding milliseconds since the epoch as a decimal string.
 */
package com.jalderia.platform.commons;

import java.util.Date;

/**
 * 记录各类缓存数据的最后更新时间，缓存据此判断是否需要重新加载。
 * 时间保存在配置参数中，多个节点共用
 */
public final class UpdateTimeService
{
    private static final String PREFIX = "UPDATETIME_";

    private UpdateTimeService()
    {
    }

    /**
     * 设置某类数据的最后更新时间
     *
     * @param name 数据类别，如interface
     * @param time 更新时间
     */
    public static void updateLastTime(String name, Date time) throws Exception
    {
        Tools.setConfig(PREFIX + name, Long.toString(time.getTime()));
    }

    /**
     * 获取某类数据的最后更新时间，从未更新过时返回null
     *
     * @param name 数据类别
     */
    public static Date getLastTime(String name) throws Exception
    {
        String s = Tools.getConfig(PREFIX + name);
        // A missing or empty value means never updated; a value that is not a decimal number makes
        // parseLong throw NumberFormatException.
        return s == null || s.isEmpty() ? null : new Date(Long.parseLong(s));
    }
}
