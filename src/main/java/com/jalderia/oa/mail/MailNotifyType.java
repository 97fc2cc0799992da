package com.jalderia.oa.mail;

/**
 * 邮件的提醒类型
 *
 */
public enum MailNotifyType
{
    /**不提醒*/
    NONOTIFY,

    /**提醒*/
    NOTIFY,

    /**由系统自动判定是否提醒取决于是否已读*/
    AUTO
}
