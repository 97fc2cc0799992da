package com.jalderia.oa.mail;

/**
 * 邮件发送状态
 *
 */
public enum SmtpSendState
{
    /**未发送*/
    notSent,

    /**正在发送*/
    sending,

    /**已发送*/
    sent
}
