/*
 * Lifecycle states a schedule can be in.
 */
package com.jalderia.oa.schedule;

/**
 * 日程状态
 *
 */
public enum ScheduleState {

    notStarted,

    going,

    closed,

    canceled
}
