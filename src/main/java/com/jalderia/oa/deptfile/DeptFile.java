/*
 * A file in a department's file cabinet. It keeps the owning department, the name, the type, the
 * upload time, and the file's text for full-text search. The department id is indexed for lookups
 * by department.
 */
package com.jalderia.oa.deptfile;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 部门文件柜里的一个文件，按文件名和文本建全文索引
 */
@Entity(table = "OADEPTFILE", keys = "fileId")
public class DeptFile
{
    /**
     * The key is generated on save.
     */
    @Generatable(length = 9)
    private Integer fileId;

    /**
     * 文件所属部门
     */
    @Index
    private Integer deptId;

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

    /**
     * Indexed because files are looked up by their department.
     */
    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * The file extension, kept apart from the name.
     */
    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    /**
     * Text for full-text search. It has no column description, unlike the name and type, so its
     * column type is left to the default mapping.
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
