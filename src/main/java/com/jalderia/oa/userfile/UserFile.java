/*
 * Persistent entity for the table OAUSERFILE, keyed by fileId and indexed by userId. It describes
 * one file in a user's personal cabinet: name, type, size in bytes, extracted text and upload
 * time. UserFileDao sums fileSize per user or per id list. Those sums are in bytes, while
 * UserFileConfig keeps used space in KB.
 */
package com.jalderia.oa.userfile;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 用户个人文件柜里的一个文件，文件大小计入用户的已用空间
 */
@Entity(table = "OAUSERFILE", keys = "fileId")
public class UserFile
{
    @Generatable(length = 9)
    private Integer fileId;

    /**
     * 文件所属用户
     */
    @Index
    private Integer userId;

    /**
     * 文件名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String fileName;

    /**
     * 文件类型(扩展名)
     */
    @ColumnDescription(type = "varchar(50)")
    private String fileType;

    /**
     * 文件大小(字节)
     */
    private Long fileSize;

    /**
     * 用于全文检索的文件文本
     */
    private String text;

    /**
     * 上传时间
     */
    private Date uploadTime;

    public Integer getFileId()
    {
        return fileId;
    }

    public void setFileId(Integer fileId)
    {
        this.fileId = fileId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    /**
     * The size is in bytes. A 3072-byte file counts as 3 KB against UserFileConfig.used, and a
     * null size is left out of the SQL sum.
     */
    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Long fileSize)
    {
        this.fileSize = fileSize;
    }

    /**
     * This is the text searched by full-text lookup. It has no column length set here, unlike the
     * name fields.
     */
    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Date getUploadTime()
    {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime)
    {
        this.uploadTime = uploadTime;
    }
}
