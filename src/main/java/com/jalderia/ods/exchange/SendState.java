/*
 * States of a sent document; ordinals follow the declaration order.
 */
package com.jalderia.ods.exchange;

/**
 * 发文状态
 *
 */
public enum SendState
{
    sended, canceled
}
