/*
 * Persistent record, keyed by url and target together, that remembers which file id an upload of a
 * url to a target produced, when the upload happened and when it lapses. The composite key allows
 * one row per url per target, so the same url sent to two targets gives two rows. Column sizes are
 * fixed by the annotations: 500 for url, 50 for target and 250 for fileId.
 */
package com.jalderia.platform.commons.uploadfile;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 已上传文件的记录：某个url的文件上传到某个目标后得到的fileId及其有效期
 */
@Entity(table = "PFUPLOADEDFILE", keys = {"url", "target"})
public class UploadedFile
{
    /**
     * 文件的逻辑url
     */
    @ColumnDescription(type = "varchar(500)")
    private String url;

    /**
     * 上传目标
     */
    @ColumnDescription(type = "varchar(50)")
    private String target;

    /**
     * 上传后得到的fileId
     */
    @ColumnDescription(type = "varchar(250)")
    private String fileId;

    /**
     * 上传时间
     */
    private Date uploadTime;

    /**
     * 失效时间，为空表示不失效
     */
    private Date invalidTime;

    // A new record has all fields null.
    public UploadedFile()
    {
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public Date getUploadTime()
    {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    public Date getInvalidTime()
    {
        return invalidTime;
    }

    public void setInvalidTime(Date invalidTime)
    {
        this.invalidTime = invalidTime;
    }
}
