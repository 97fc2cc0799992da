/*
 * State of a saved time limit; FINAL makes the receive page offer the show action instead of the
 * edit action.
 */
package com.jalderia.ods.control.timelimit2;

/**
 * 时限内容状态
 *
 */
public enum  TimeLimitState
{
    DRAFT, FINAL
}
