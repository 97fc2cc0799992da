/*
 * Receive states of a document; ordinals follow the declaration order.
 */
package com.jalderia.ods.exchange;

/**
 * 信件的接收状态
 *
 */
public enum ReceiveState
{
    noAccepted, accepted, flowing, end, backed, withdrawn, canceled
}
