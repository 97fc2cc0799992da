package com.jalderia.oa.mail;

/**
 * 邮件标记类型
 *
 */
public enum MailMarkType
{
    /**系统标记*/
    sys,

    /**用户自定义标记*/
    user
}
