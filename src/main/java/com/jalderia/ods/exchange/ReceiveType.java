/*
 * Incoming document types; ordinals follow the declaration order.
 */
package com.jalderia.ods.exchange;

/**
 * 来文类型
 *
 */
public enum ReceiveType
{
    receive, union, unionseal, collect, uniondeal, copy
}
