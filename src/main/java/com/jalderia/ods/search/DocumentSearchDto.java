/*
 * A search result entry for one document. It holds the id, title, source, time, a snippet from the
 * main text, and the DocAttachSearchDto entries for files that matched. All fields are plain
 * values filled through setters, and the file list stays null until set.
 */
package com.jalderia.ods.search;

import java.util.Date;
import java.util.List;

/**
 * 文档搜索结果中的一个公文
 */
public class DocumentSearchDto
{
    /**
     * 公文id
     */
    private Long documentId;

    /**
     * 标题
     */
    private String title;

    /**
     * 来源
     */
    private String source;

    /**
     * 时间
     */
    private Date time;

    /**
     * 正文中命中搜索内容的片段
     */
    private String content;

    /**
     * 命中搜索内容的附件和正文
     */
    private List<DocAttachSearchDto> kbFileList;

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * This returns the list itself, not a copy, so changes to it show in this object.
     */
    public List<DocAttachSearchDto> getKbFileList()
    {
        return kbFileList;
    }

    public void setKbFileList(List<DocAttachSearchDto> kbFileList)
    {
        this.kbFileList = kbFileList;
    }

    /**
     * A public no-argument constructor; the fields are filled only through setters.
     */
    public DocumentSearchDto()
    {
    }
}
