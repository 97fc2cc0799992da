/*
 * Picks the reminder kind: WARN uses the limit's warn time, DEADLINE its deadline.
 */
package com.jalderia.ods.control.timelimit2;

/**
 * 限时办文提醒标识
 *
 */
public enum TimeLimitRemindTag
{
    WARN, DEADLINE
}
