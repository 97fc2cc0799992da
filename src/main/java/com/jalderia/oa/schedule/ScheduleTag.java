/*
 * Marks a schedule as a user's or a department's.
 */
package com.jalderia.oa.schedule;

/**
 * 日程标签
 */
public enum ScheduleTag {

    user,

    dept
}
