package com.jalderia.platform.commons.crud;

/**
 * 日历类型
 * <p>
 */
public enum CalendarViewType
{
    /**
     * 日历
     */
    day,
    /**
     * 周历
     */
    week,
    /**
     * 一月一行
     */
    month,
    /**
     * 周历，只显示星期几以及工作时间
     */
    weekday
}
