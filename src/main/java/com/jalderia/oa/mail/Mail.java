/*
 * Stores one mail as it sits in one user's mailbox, in OAMAIL keyed by a generated Long mailId. A
 * sent mail and each recipient's copy are separate rows with their own ids. userId is indexed and
 * names the mailbox owner. type, state and fromType are enums, and type is stored by ordinal.
 * title and titleText, plus the unserialized text field, hold searchable copies. The content
 * itself is a MailBody row mapped through MAILID. The notified flag drives reminders:
 * MailDao.getNoNotifiedMails picks received, undeleted mails whose notified is null or 0, and
 * MailReceiveListener sets it to true.
 */
package com.jalderia.oa.mail;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 邮件，每个邮箱里的一封邮件一条记录：发件人的已发邮件和每个收件人收到的邮件各是一封
 */
@Entity(table = "OAMAIL", keys = "mailId")
public class Mail
{
    /**
     * Generated key of length 12, wider than the 9 used by the other generated keys in these
     * files. MailBody uses the same value as its own key.
     */
    @Generatable(length = 12)
    private Long mailId;

    /**
     * 邮件所属的用户，即这封邮件所在邮箱的主人
     */
    @Index
    private Integer userId;

    /**
     * 邮件类型，按序号保存：草稿0，已发1，收到2
     */
    private MailType type;

    /**
     * 邮件状态
     */
    private MailState state;

    /**
     * 来源，内部发出或者外部收到
     */
    private MailFromType fromType;

    /**
     * 邮件标题
     */
    @ColumnDescription(type = "varchar(500)")
    private String title;

    /**
     * 用于全文检索的标题
     */
    @ColumnDescription(type = "varchar(500)")
    private String titleText;

    /**
     * 用于全文检索的邮件正文文本
     */
    @NotSerialized
    private String text;

    /**
     * 发件人地址
     */
    @ColumnDescription(type = "varchar(250)")
    private String mailFrom;

    /**
     * 发件人姓名
     */
    @ColumnDescription(type = "varchar(100)")
    private String senderName;

    /**
     * 发送时间
     */
    private Date sendTime;

    /**
     * 收到时间
     */
    private Date acceptTime;

    /**
     * 阅读时间
     */
    private Date readTime;

    /**
     * 是否已删除
     */
    private Boolean deleted;

    /**
     * 是否已经提醒过收件人
     */
    private Boolean notified;

    /**
     * 邮件正文
     */
    @NotSerialized
    @ToOne("MAILID")
    private MailBody body;

    public Long getMailId()
    {
        return mailId;
    }

    public void setMailId(Long mailId)
    {
        this.mailId = mailId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Because the column holds the ordinal, reordering the MailType constants would change what
     * existing rows mean. MailDao's reminder query matches received mail with type=2.
     */
    public MailType getType()
    {
        return type;
    }

    public void setType(MailType type)
    {
        this.type = type;
    }

    public MailState getState()
    {
        return state;
    }

    public void setState(MailState state)
    {
        this.state = state;
    }

    public MailFromType getFromType()
    {
        return fromType;
    }

    public void setFromType(MailFromType fromType)
    {
        this.fromType = fromType;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitleText()
    {
        return titleText;
    }

    public void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getMailFrom()
    {
        return mailFrom;
    }

    public void setMailFrom(String mailFrom)
    {
        this.mailFrom = mailFrom;
    }

    public String getSenderName()
    {
        return senderName;
    }

    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public Date getAcceptTime()
    {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime)
    {
        this.acceptTime = acceptTime;
    }

    public Date getReadTime()
    {
        return readTime;
    }

    public void setReadTime(Date readTime)
    {
        this.readTime = readTime;
    }

    public Boolean getDeleted()
    {
        return deleted;
    }

    /**
     * A null value counts as not deleted in MailDao's reminder query, which accepts deleted is
     * null or 0, so null acts the same as false there.
     */
    public void setDeleted(Boolean deleted)
    {
        this.deleted = deleted;
    }

    public Boolean getNotified()
    {
        return notified;
    }

    /**
     * Leaving this null or false keeps a received, undeleted mail in MailDao.getNoNotifiedMails.
     * PopReceiveService stores new mail with false, and MailReceiveListener sets it to true before
     * sending the reminder.
     */
    public void setNotified(Boolean notified)
    {
        this.notified = notified;
    }

    /**
     * MailBody mapped on MAILID. PopReceiveService adds it as its own row after the Mail, once the
     * mailId is known.
     */
    public MailBody getBody()
    {
        return body;
    }

    public void setBody(MailBody body)
    {
        this.body = body;
    }
}
