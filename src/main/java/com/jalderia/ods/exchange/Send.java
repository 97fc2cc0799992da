/*
 * Records one sending of an office document in ODSEND: the document, the flow instance and step it
 * came from, title and number, state, departments, creator, sender and send time. sendId is
 * generated on insert; the document, departments and creating user are loaded from their id
 * columns and marked NotSerialized. The derived getters build display values: getCreatorString
 * falls back from the stored name to the user's name, getShortMainReceivers and
 * getEncodedDocumentId go through OfficeDocument, and getTextContent falls back from the stored
 * text to the document body's text. setTitle keeps titleText, the tag-free title, in step.
 */
package com.jalderia.ods.exchange;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 发文记录：一份公文的一次发送
 */
@Entity(table = "ODSEND", keys = "sendId")
public class Send
{
    /**
     * Filled by the persistence layer on insert.
     */
    @Generatable
    private Long sendId;

    private Long documentId;

    @ToOne("DOCUMENTID")
    @NotSerialized
    private OfficeDocument document;

    private Long instanceId;

    private Long stepId;

    private String title;

    /**
     * 去掉格式的标题，用于检索，随标题设置
     */
    private String titleText;

    private String sendNumberString;

    private SendState state;

    private Integer deptId;

    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    private Integer createDeptId;

    @ToOne("CREATEDEPTID")
    @NotSerialized
    private Dept createDept;

    private Integer creator;

    @ToOne("CREATOR")
    @NotSerialized
    private User createUser;

    /**
     * A stored name that getCreatorString prefers over the loaded user's name.
     */
    private String creatorName;

    private Integer sender;

    private Date sendTime;

    /**
     * 主送单位，发送时按主送的接收单位记下，供查询
     */
    private String mainSend;

    /**
     * 正文的文本，发送时记下，供全文检索
     */
    @net.cyan.thunwind.annotation.ColumnDescription(type = "text")
    @NotSerialized
    private String textContent;

    public Long getSendId()
    {
        return sendId;
    }

    public void setSendId(Long sendId)
    {
        this.sendId = sendId;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public OfficeDocument getDocument()
    {
        return document;
    }

    public void setDocument(OfficeDocument document)
    {
        this.document = document;
    }

    /**
     * 公文id在url中的编码形式，用于下载正文和附件
     */
    @NotSerialized
    public String getEncodedDocumentId()
    {
        // Computed from documentId on each call, so it works even when document itself has not
        // been loaded.
        return OfficeDocument.encodeId(documentId);
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
        // The same tag stripping as ReceiveBase, e.g. "<i>Plan</i>" becomes "Plan"; a null title
        // leaves titleText null.
        this.titleText = title == null ? null : title.replaceAll("<[^>]*>", "");
    }

    public String getSendNumberString()
    {
        return sendNumberString;
    }

    public void setSendNumberString(String sendNumberString)
    {
        this.sendNumberString = sendNumberString;
    }

    public SendState getState()
    {
        return state;
    }

    public void setState(SendState state)
    {
        this.state = state;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public Integer getCreateDeptId()
    {
        return createDeptId;
    }

    public void setCreateDeptId(Integer createDeptId)
    {
        this.createDeptId = createDeptId;
    }

    public Dept getCreateDept()
    {
        return createDept;
    }

    public void setCreateDept(Dept createDept)
    {
        this.createDept = createDept;
    }

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public User getCreateUser()
    {
        return createUser;
    }

    public void setCreateUser(User createUser)
    {
        this.createUser = createUser;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }

    /**
     * 拟稿人：记录的拟稿人姓名，没有时为拟稿用户的姓名
     */
    @NotSerialized
    public String getCreatorString()
    {
        // Any stored name wins, even an empty one; the user's name is used only when no name is
        // stored and the user was loaded, and with neither the result is null.
        if (creatorName != null || createUser == null)
            return creatorName;

        return createUser.getUserName();
    }

    /**
     * 公文的主送单位，过长时截短
     */
    @NotSerialized
    public String getShortMainReceivers()
    {
        // Null when the document has not been loaded; otherwise the shortening is
        // OfficeDocument's.
        return document == null ? null : document.getShortMainReceivers();
    }

    public String getMainSend()
    {
        return mainSend;
    }

    public void setMainSend(String mainSend)
    {
        this.mainSend = mainSend;
    }

    public Integer getSender()
    {
        return sender;
    }

    public void setSender(Integer sender)
    {
        this.sender = sender;
    }

    public void setTextContent(String textContent)
    {
        this.textContent = textContent;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    /**
     * The stored text for the full text search, else the extracted text of the document's body, or null.
     */
    @NotSerialized
    public String getTextContent()
    {
        // The stored text comes first; without it the body's text is used, and a missing document
        // or body gives null.
        if (textContent != null)
            return textContent;
        if (document == null || document.getText() == null)
            return null;

        return document.getText().getTextContent();
    }
}
