/*
 * A search result entry for one file of a document, either the main text or an attachment. It
 * holds the hit snippet, file details and a download address. Every value, size included, is held
 * as a string. Entries of the same document share fieldId, which lets them be grouped under one
 * DocumentSearchDto.
 */
package com.jalderia.ods.search;

/**
 * 文档搜索结果中的一个文件（附件或正文）及其命中内容的片段
 */
public class DocAttachSearchDto
{
    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件大小（字节）
     */
    private String fileSize;

    /**
     * 命中搜索内容的片段
     */
    private String content;

    /**
     * 附件序号，正文为text
     */
    private String fileNo;

    /**
     * 所属公文的标识，同一公文的正文和附件相同
     */
    private String fieldId;

    /**
     * 下载地址
     */
    private String downloadUrl;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * The size is stored as a string in bytes, so any formatting or arithmetic is left to the
     * caller.
     */
    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getFileNo()
    {
        return fileNo;
    }

    public void setFileNo(String fileNo)
    {
        this.fileNo = fileNo;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public void setFieldId(String fieldId)
    {
        this.fieldId = fieldId;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    /**
     * A public no-argument constructor; the fields are filled only through setters.
     */
    public DocAttachSearchDto()
    {
    }
}
