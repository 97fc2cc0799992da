package com.jalderia.oa.mail;

/**
 * 邮件状态
 *
 */
public enum MailState
{
    /**未发送*/
    notSended,

    /**已发送*/
    sended,

    /**已读*/
    readed,

    /**已回复*/
    replyed
}
