/*
 * Plain bean for one file in a file store listing, with its id, name and last modification time.
 * FileQuery collects these as its results.
 */
package com.jalderia.platform.commons.filestore;

import java.util.Date;

/**
 * 文件清单中的一个文件
 */
public class FileItem
{
    /**
     * 文件ID
     */
    private String fileId;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 最后修改时间
     */
    private Date lastTime;

    /**
     * All fields start null until they are set.
     */
    public FileItem()
    {
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public Date getLastTime()
    {
        return lastTime;
    }

    public void setLastTime(Date lastTime)
    {
        this.lastTime = lastTime;
    }
}
