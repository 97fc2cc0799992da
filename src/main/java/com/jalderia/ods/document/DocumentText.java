/*
 * Stored body of a document: the file itself in a blob, its format, its size, text pulled from it
 * for searching, an optional copy in a second format with its own name and size, and a last-change
 * time. documentId ties the body to its document, and both blobs are mapped as InputStreams.
 */
package com.jalderia.ods.document;

import java.io.InputStream;
import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 公文正文：文件内容、格式和提取出的文本
 */
@Entity(table = "ODDOCUMENTTEXT", keys = "textId")
public class DocumentText
{
    /**
     * Generated key; OdDao.getDocumentText loads by it.
     */
    @Generatable
    private Long textId;

    private Long documentId;

    /**
     * 文件格式，如doc、pdf
     */
    private String type;

    /**
     * Read as a stream; when it is null on a loaded object, OdDao.getDocumentTextBody fetches the
     * row again by textId instead of treating the body as empty.
     */
    @ColumnDescription(type = "blob")
    private InputStream textBody;

    /**
     * Size kept in its own column because a stream carries no length.
     */
    private Long fileSize;

    /**
     * 提取出的文本，用于检索
     */
    @ColumnDescription(type = "text")
    private String textContent;

    private String otherFileName;

    /**
     * 另一种格式的正文
     */
    @ColumnDescription(type = "blob")
    private InputStream otherFile;

    private Long otherFileSize;

    private Date lastTime;

    public Long getTextId()
    {
        return textId;
    }

    public void setTextId(Long textId)
    {
        this.textId = textId;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    /**
     * DocumentPage.show passes this to OfficeUtils to decide whether the body is converted to
     * HTML.
     */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public InputStream getTextBody()
    {
        return textBody;
    }

    public void setTextBody(InputStream textBody)
    {
        this.textBody = textBody;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Long fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getTextContent()
    {
        return textContent;
    }

    public void setTextContent(String textContent)
    {
        this.textContent = textContent;
    }

    public String getOtherFileName()
    {
        return otherFileName;
    }

    public void setOtherFileName(String otherFileName)
    {
        this.otherFileName = otherFileName;
    }

    public InputStream getOtherFile()
    {
        return otherFile;
    }

    public void setOtherFile(InputStream otherFile)
    {
        this.otherFile = otherFile;
    }

    public Long getOtherFileSize()
    {
        return otherFileSize;
    }

    public void setOtherFileSize(Long otherFileSize)
    {
        this.otherFileSize = otherFileSize;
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
