/*
 * States a server switch reports while synchronizing: not started, starting, switching, success or
 * error.
 */
package com.jalderia.distributed;

/**
 * 切换状态，用于切换服务器的状态同步
 *
 */

public enum SwitchState
{
    NOSTARTED,
    STARTING,
    SWITCHING,
    SUCCESS,
    ERROR
}
