/*
 * Registration states of an outgoing document; ordinals follow the declaration order.
 */
package com.jalderia.ods.exchange;

/**
 * 发文登记状态
 *
 */
public enum SendRecordState
{
    NOSENDED, SENDED
}
