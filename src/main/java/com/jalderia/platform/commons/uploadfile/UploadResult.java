/*
 * Immutable pair of a newly uploaded file's id and the time after which it is no longer valid.
 */
package com.jalderia.platform.commons.uploadfile;

import java.util.Date;

/**
 * 一次上传的结果：新文件的id和有效期
 */
public class UploadResult
{
    /**
     * Both fields are final and set once by the constructor.
     */
    private final String fileId;

    /**
     * 失效时间，为空表示不失效
     */
    private final Date invalidTime;

    public UploadResult(String fileId, Date invalidTime)
    {
        this.fileId = fileId;
        this.invalidTime = invalidTime;
    }

    public String getFileId()
    {
        return fileId;
    }

    public Date getInvalidTime()
    {
        return invalidTime;
    }
}
