/*
 * Channels a schedule reminder can be sent through.
 */
package com.jalderia.oa.schedule;

/**
 * 日程提醒方式
 *
 */
public enum ScheduleRemindType {

    im,

    sms,

    mo
}
