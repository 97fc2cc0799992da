/*
 * Holds a mail's text as a char array in OAMAILBODY, keyed by the same mailId as its Mail, so each
 * mail row has at most one body.
 */
package com.jalderia.oa.mail;

import net.cyan.thunwind.annotation.Entity;

/**
 * 邮件正文，与邮件一对一，以邮件ID为主键
 */
@Entity(table = "OAMAILBODY", keys = "mailId")
public class MailBody
{
    private Long mailId;

    /**
     * 正文内容
     */
    private char[] content;

    public MailBody()
    {
    }

    /**
     * Used after the Mail has been added and has its mailId; PopReceiveService passes the body
     * String as toCharArray().
     */
    public MailBody(Long mailId, char[] content)
    {
        this.mailId = mailId;
        this.content = content;
    }

    public Long getMailId()
    {
        return mailId;
    }

    public void setMailId(Long mailId)
    {
        this.mailId = mailId;
    }

    public char[] getContent()
    {
        return content;
    }

    public void setContent(char[] content)
    {
        this.content = content;
    }
}
