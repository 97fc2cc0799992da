package com.jalderia.ods.document;

/**
 * 通知类型
 *
 */
public enum NoticeType
{
    //由系统自动判断是否通知
    AUTO,

    //通知
    NOTIFY,

    //不通知
    NON_NOTIFY

}
