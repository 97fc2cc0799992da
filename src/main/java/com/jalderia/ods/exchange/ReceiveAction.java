/*
 * Actions a receive log records; ReceiveLogQuery filters its action column by them.
 */
package com.jalderia.ods.exchange;

public enum ReceiveAction
{
    RECEIVE,
    CANCEL_RECEIVE,
    BACK,
    WITHDRAW
}
