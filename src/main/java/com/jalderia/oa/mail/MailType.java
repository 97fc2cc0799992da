package com.jalderia.oa.mail;

/**
 * 邮件的类型
 *
 */
public enum MailType
{
    /**草稿*/
    draft,

    /**已发邮件*/
    sended,

    /**收到的邮件*/
    received,

    /**回执邮件*/
    receipt,

    /**通知邮件*/
    notice
}
