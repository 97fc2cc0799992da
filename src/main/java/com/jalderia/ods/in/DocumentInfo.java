/*
 * Base transfer object for a document passed through the document interface. It holds title,
 * number, subject words, secrecy, priority, source department, send time, the body's download
 * address and file type, and the attachments. SendInfo adds the outgoing document id and target
 * departments, and ReceiveInfo adds the incoming id, receiving department and send type. Every
 * field is a plain property with a getter and setter and no checks.
 */
package com.jalderia.ods.in;

import com.jalderia.in.AttachmentInfo;

import java.util.Date;
import java.util.List;

/**
 * 公文接口中传递的一个公文：公文信息、正文和附件的下载地址（发文SendInfo，来文ReceiveInfo）
 */
public class DocumentInfo
{
    /**
     * 标题
     */
    private String title;

    /**
     * 文号
     */
    private String sendNumber;

    /**
     * 主题词
     */
    private String subject;

    /**
     * 密级
     */
    private String secret;

    /**
     * 紧急程度
     */
    private String priority;

    /**
     * 发文单位，来文中为来文单位
     */
    private String sourceDept;

    /**
     * 发送时间
     */
    private Date sendTime;

    /**
     * 正文的下载地址，没有正文时为空
     */
    private String url;

    /**
     * 正文的文件类型，如doc、pdf
     */
    private String textType;

    /**
     * 附件
     */
    private List<AttachmentInfo> attachments;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getSecret()
    {
        return secret;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

    public String getSourceDept()
    {
        return sourceDept;
    }

    public void setSourceDept(String sourceDept)
    {
        this.sourceDept = sourceDept;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    /**
     * Keeps the given Date object itself, so later changes to it show through getSendTime.
     */
    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTextType()
    {
        return textType;
    }

    public void setTextType(String textType)
    {
        this.textType = textType;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<AttachmentInfo> getAttachments()
    {
        return attachments;
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setAttachments(List<AttachmentInfo> attachments)
    {
        this.attachments = attachments;
    }
}
