/*
 * Describes one uploaded file by its attachment number, file name, size and url, as a plain bean.
 */
package com.jalderia.platform.form3;

/**
 * 上传附件中的一个文件
 */
public class FileUploadItem
{
    /**
     * Kept as text, not as a number.
     */
    private String attachmentNo;

    private String fileName;

    /**
     * A Long wrapper, so the size can be null, where a primitive would default to 0.
     */
    private Long fileSize;

    private String url;

    public String getAttachmentNo()
    {
        return attachmentNo;
    }

    public void setAttachmentNo(String attachmentNo)
    {
        this.attachmentNo = attachmentNo;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Long fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
