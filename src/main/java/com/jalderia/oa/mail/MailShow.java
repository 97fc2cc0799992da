/*
 * Read-only display wrapper around a Mail that passes most fields straight through and gives a
 * shortened preview of the content.
 */
package com.jalderia.oa.mail;

import java.util.Date;

import net.cyan.commons.util.Chinese;

/**
 * 邮件展示
 *
 */
public class MailShow
{
    private Mail mail;

    public MailShow(Mail mail)
    {
        this.mail = mail;
    }

    /**邮件标题*/
    public String getTitle()
    {
        return mail.getTitle();
    }

    /**邮件ID*/
    public Long getMailId()
    {
        return mail.getMailId();
    }

    /**发送时间*/
    public Date getSendTime()
    {
        return mail.getSendTime();
    }

    /**阅读时间*/
    public Date getReadTime()
    {
        return mail.getReadTime();
    }

    /**发件人*/
    public String getMailFrom()
    {
        return mail.getMailFrom();
    }

    /**发信人姓名*/
    public String getSenderName()
    {
        return mail.getSenderName();
    }

    /**邮件内容*/
    public String getContent()
    {
        // Returns an empty string when the body or its content is missing; otherwise the text is
        // cut by Chinese.truncate with a limit of 40.
        MailBody body = mail.getBody();
        if (body != null)
        {
            char[] content = body.getContent();
            if (content != null)
                return Chinese.truncate(new String(content), 40);
        }

        return "";
    }
}
