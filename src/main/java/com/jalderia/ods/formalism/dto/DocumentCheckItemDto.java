/*
 * Plain carrier for one line of a formal-check report. It records which file was checked (title,
 * encoded id, attachment number, body or attachment) and the type and text of the result. It holds
 * no logic: every field is set and read through its getter and setter.
 */
package com.jalderia.ods.formalism.dto;

import com.jalderia.ods.formalism.entity.DocumentCheckType;

/**
 * 公文形式审查中一个文件（正文或附件）的一项检查结果
 */
public class DocumentCheckItemDto
{
    /**
     * 文件名称
     */
    private String documentTitle;

    /**
     * 检查类型
     */
    private DocumentCheckType checkType;

    /**
     * 检查结果说明
     */
    private String checkResult;

    /**
     * 公文或附件编码后的id
     */
    private String encodeId;

    /**
     * 附件序号
     */
    private String no;

    /**
     * 文件类型：正文或附件
     */
    private String docType;

    public String getDocumentTitle()
    {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle)
    {
        this.documentTitle = documentTitle;
    }

    public DocumentCheckType getCheckType()
    {
        return checkType;
    }

    public void setCheckType(DocumentCheckType checkType)
    {
        this.checkType = checkType;
    }

    public String getCheckResult()
    {
        return checkResult;
    }

    public void setCheckResult(String checkResult)
    {
        this.checkResult = checkResult;
    }

    public String getEncodeId()
    {
        return encodeId;
    }

    public void setEncodeId(String encodeId)
    {
        this.encodeId = encodeId;
    }

    public String getNo()
    {
        return no;
    }

    public void setNo(String no)
    {
        this.no = no;
    }

    public String getDocType()
    {
        return docType;
    }

    public void setDocType(String docType)
    {
        this.docType = docType;
    }

    /**
     * Builds an item with every field null; callers fill it through the setters.
     */
    public DocumentCheckItemDto()
    {
    }
}
