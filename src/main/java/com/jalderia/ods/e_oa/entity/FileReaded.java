/*
 * Records that one user has read one attachment, identified by attachment id and number; the three
 * fields together form the key, so a second record for the same user and attachment would repeat a
 * key that already exists.
 */
package com.jalderia.ods.e_oa.entity;

import net.cyan.thunwind.annotation.Entity;

/**
 * 用户已阅读的简报附件，每个用户每个附件一条记录
 */
@Entity(table = "ODFILEREADED", keys = {"userId", "attachmentId", "attachmentNo"})
public class FileReaded
{
    /**
     * 阅读人id
     */
    private Integer userId;

    /**
     * 附件id
     */
    private Long attachmentId;

    /**
     * 附件序号
     */
    private Integer attachmentNo;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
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
}
