package com.jalderia.oa.mail;

/**
 * 邮件的来源类型
 *
 */
public enum MailFromType
{
    /**外来邮件*/
    IN,

    /**发出的邮件*/
    OUT
}
