/*
 * Entity for one row of the PFATTACHMENTLOG table, keyed by logId, recording that a user viewed or
 * downloaded one attachment. AttachmentPage fills a new row with a uuid key, the attachment's
 * group, number and name, the current user and the time, and adds it through AttachmentDao.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 附件查看下载记录
 */
@Entity(table = "PFATTACHMENTLOG", keys = "logId")
public class AttachmentLog
{
    /**
     * Filled with Tools.getUUID when AttachmentPage writes a log row.
     */
    @ColumnDescription(type = "varchar(32)")
    private String logId;

    /**
     * Indexed, so the log rows for one attachment group can be found by group id.
     */
    @Index
    private Long attachmentId;

    private Integer attachmentNo;

    /**
     * A copy of the attachment's name at the time of access, so the row keeps it without reading
     * the attachment again.
     */
    @ColumnDescription(type = "varchar(250)")
    private String attachmentName;

    private Integer userId;

    /**
     * Loaded through the USERID column, the same value held in userId; AttachmentPage sets only
     * userId.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    private Date logTime;

    /**
     * 查看或下载
     */
    private AttachmentLogType type;

    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
    {
        this.logId = logId;
    }

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public Integer getAttachmentNo()
    {
        return attachmentNo;
    }

    public void setAttachmentNo(Integer attachmentNo)
    {
        this.attachmentNo = attachmentNo;
    }

    public String getAttachmentName()
    {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName)
    {
        this.attachmentName = attachmentName;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Date getLogTime()
    {
        return logTime;
    }

    public void setLogTime(Date logTime)
    {
        this.logTime = logTime;
    }

    public AttachmentLogType getType()
    {
        return type;
    }

    public void setType(AttachmentLogType type)
    {
        this.type = type;
    }
}
