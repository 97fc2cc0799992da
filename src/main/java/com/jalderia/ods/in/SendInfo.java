/*
 * Adds the local document id and the list of receiving department uuids to the shared document
 * fields. The setter keeps the given list itself rather than a copy.
 */
package com.jalderia.ods.in;

import java.util.List;

/**
 * 通过公文接口发送的一个发文，对方系统收到后作为来文（ReceiveInfo）
 */
public class SendInfo extends DocumentInfo
{
    /**
     * 公文id
     */
    private Long documentId;

    /**
     * 收文部门的uuid
     */
    private List<String> deptIds;

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public List<String> getDeptIds()
    {
        return deptIds;
    }

    public void setDeptIds(List<String> deptIds)
    {
        this.deptIds = deptIds;
    }

    public SendInfo()
    {
    }
}
