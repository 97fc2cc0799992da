/*
 * Holds one search row per flow instance, keyed by the same instanceId as the flow instance.
 * Title, title text, send number, text content and creator name are stored as plain copies so they
 * can be searched without joins. The instance manager deletes this row by instanceId along with
 * the instance. The document and creator objects are loaded through their id columns by @ToOne and
 * left out of serialized output by @NotSerialized, and they may be absent even when the ids are
 * set. Every field is a plain value with a getter and a setter, with no logic.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 公文流程实例的查询表，汇总标题和正文文本供检索
 */
@Entity(table = "ODFLOWINSTANCEQ", keys = "instanceId")
public class OdFlowInstanceQ
{
    /**
     * Same id as the flow instance and the engine instance; deleting an instance removes this row
     * by it.
     */
    private Long instanceId;

    /**
     * Flow type of the instance, kept here so searches can filter by it.
     */
    private String type;

    private Long documentId;

    @ToOne("DOCUMENTID")
    @NotSerialized
    private OfficeDocument document;

    /**
     * Title and title text are kept apart here, as they are on the document.
     */
    private String title;

    private String titleText;

    /**
     * Send number text; with sendNumberId it names the number and its number type, as in the
     * send-number lookups of OdFlowDao.
     */
    private String sendNumber;

    /**
     * Declared as a text column so long document text can be stored for searching.
     */
    @ColumnDescription(type = "text")
    private String textContent;

    /**
     * Handling department, used to limit searches to a department.
     */
    private Integer deptId;

    private Integer sendNumberId;

    /**
     * Creator's user id; createUser is loaded through this CREATEUSERID column.
     */
    private Integer createUserId;

    /**
     * 拟稿人的名字
     */
    private String createUserName;

    /**
     * 拟稿人
     */
    @ToOne("CREATEUSERID")
    @NotSerialized
    private User createUser;

    /**
     * Handling state copied from the instance so searches can filter by it.
     */
    private OdFlowInstanceState state;

    private Date startTime;

    /**
     * Time the handling ended; the state field says whether it has ended.
     */
    private Date endTime;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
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

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitleText()
    {
        return titleText;
    }

    public void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public String getTextContent()
    {
        return textContent;
    }

    public void setTextContent(String textContent)
    {
        this.textContent = textContent;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    public Integer getCreateUserId()
    {
        return createUserId;
    }

    public void setCreateUserId(Integer createUserId)
    {
        this.createUserId = createUserId;
    }

    public String getCreateUserName()
    {
        return createUserName;
    }

    public void setCreateUserName(String createUserName)
    {
        this.createUserName = createUserName;
    }

    public User getCreateUser()
    {
        return createUser;
    }

    public void setCreateUser(User createUser)
    {
        this.createUser = createUser;
    }

    public OdFlowInstanceState getState()
    {
        return state;
    }

    public void setState(OdFlowInstanceState state)
    {
        this.state = state;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }
}
