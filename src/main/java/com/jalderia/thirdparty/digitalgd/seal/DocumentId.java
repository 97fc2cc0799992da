/*
 * Pairs an uploaded file's id with the document id returned after it is sealed, letting a caller
 * trace a sealed document back to its upload; both are unchecked strings.
 */
package com.jalderia.thirdparty.digitalgd.seal;

/**
 * 签章平台对一个上传文件盖章后返回的文档id
 */
public class DocumentId
{
    /**
     * 上传文件的id
     */
    private String uploadFileId;

    /**
     * 盖章后的文档id，用于下载和验证
     */
    private String documentId;

    public DocumentId()
    {
    }

    public String getUploadFileId()
    {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId)
    {
        this.uploadFileId = uploadFileId;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }
}
