/*
 * Kinds of friend notification: online, offline, or added.
 */
package com.jalderia.im;

/**
 * 好友通知
 *
 */

public enum FriendNotifyType
{

    online,

    offline,

    add
}
