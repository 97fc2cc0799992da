/*
 * Persistent record of one file belonging to a meeting issue, keyed by fileId and tied to its
 * Issue through issueId. The content is an Inputable kept in file storage rather than in the row:
 * @CommonFileColumn names filePath as the column that records its location, and its path pattern
 * is built from the month and from issueId and fileId, so the stored path depends on both ids. The
 * content field is @NotSerialized, so it stays out of the entity's serialized form.
 */
package com.jalderia.ods.e_oa.entity.issue;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Inputable;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.storage.CommonFileColumn;

/**
 * 议题文件，内容保存在文件存储中
 */
@Entity(table = "ODEOAISSUEFILE", keys = "fileId")
public class IssueFile
{
    @Generatable(length = 9)
    private Integer fileId;

    /**
     * 所属议题
     */
    private Integer issueId;

    /**
     * 文件名
     */
    @ColumnDescription(type = "varchar(250)")
    private String fileName;

    /**
     * 文件存放路径
     */
    @ColumnDescription(type = "varchar(250)")
    private String filePath;

    /**
     * 文件内容
     */
    @NotSerialized
    @CommonFileColumn(pathColumn = "filePath", path = "{yyyyMM}/issue/{issueId}/{fileId}", clear = true)
    private Inputable file;

    /**
     * 最后修改时间
     */
    private Date updateTime;

    public Integer getFileId()
    {
        return fileId;
    }

    public void setFileId(Integer fileId)
    {
        this.fileId = fileId;
    }

    public Integer getIssueId()
    {
        return issueId;
    }

    public void setIssueId(Integer issueId)
    {
        this.issueId = issueId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public Inputable getFile()
    {
        return file;
    }

    /**
     * Only the content reference is replaced here; filePath and updateTime are kept separately and
     * are not changed by this setter.
     */
    public void setFile(Inputable file)
    {
        this.file = file;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
