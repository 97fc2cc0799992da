/*
 * A downloadable file published under a numeric type. It points to one attachment by id and
 * number, with a name, an upload time and a sort order. The encoded id used in the download path
 * is computed from the attachment id on each call and is not stored.
 */
package com.jalderia.oa.editfiles;

import com.jalderia.platform.commons.IDEncoder;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 按类型发布的下载文件，每个文件对应一个附件
 */
@Entity(table = "OAFILESEDIT", keys = "filesId")
public class FilesEdit
{
    /**
     * The key is generated on save.
     */
    @Generatable(length = 9)
    private Integer filesId;

    /**
     * 文件类型
     */
    private Integer type;

    /**
     * 附件ID
     */
    private Long attachmentId;

    /**
     * 附件序号
     */
    private Integer attachmentNo;

    /**
     * 文件名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String fileName;

    /**
     * 上传时间
     */
    private Date uploadTime;

    /**
     * 排序号
     */
    private Integer orderId;

    public Integer getFilesId()
    {
        return filesId;
    }

    public void setFilesId(Integer filesId)
    {
        this.filesId = filesId;
    }

    /**
     * The numeric type the file is published under.
     */
    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    /**
     * Picks one file within the attachment, used as the last part of the download path.
     */
    public Integer getAttachmentNo()
    {
        return attachmentNo;
    }

    public void setAttachmentNo(Integer attachmentNo)
    {
        this.attachmentNo = attachmentNo;
    }

    /**
     * 附件的编码ID，下载地址为/attachment/{encodedId}/{attachmentNo}
     */
    public String getEncodedId()
    {
        // Computed on every call and never stored; the result goes into the path
        // /attachment/{encodedId}/{attachmentNo}.
        return IDEncoder.encode(attachmentId);
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public Date getUploadTime()
    {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    /**
     * The sort position among the published files.
     */
    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
