/*
 * Stores one receive record: a document delivered to one receiving department, with its type,
 * state, times and receiving user, in ODRECEIVEBASE. Its generated receiveId is the key that
 * Receive, Union and UnionDeal rows reuse, so a ReceiveBase must exist before they can point at
 * it. The document, departments and receiving user are loaded from their id columns and marked
 * NotSerialized, so clients see the ids and the copied names instead. setTitle keeps titleText in
 * step with title, and getReceiveUrls gives list addresses of ReceiveQuery for a receive type.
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
 * 公文的接收记录，收文、征求意见和联合发文都由它记录接收单位和状态
 */
@Entity(table = "ODRECEIVEBASE", keys = "receiveId")
public class ReceiveBase
{
    /**
     * Filled by the persistence layer on insert; the other receive tables copy this value as their
     * own key.
     */
    @Generatable
    private Long receiveId;

    private ReceiveType type;

    /**
     * The column that loads document; the ToOne below reads it by its column name DOCUMENTID.
     */
    private Long documentId;

    @ToOne("DOCUMENTID")
    @NotSerialized
    private OfficeDocument document;

    private String title;

    /**
     * 去掉格式的标题，用于检索，随标题设置
     */
    private String titleText;

    /**
     * 正文和附件的文本，供全文检索
     */
    @net.cyan.thunwind.annotation.ColumnDescription(type = "text")
    @NotSerialized
    private String textContent;

    private String sendNumber;

    private String priority;

    private Integer deptId;

    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    private Integer sourceDeptId;

    @ToOne("SOURCEDEPTID")
    @NotSerialized
    private Dept sourceDept;

    /**
     * A stored name, shown by ReceiveQuery's 来文单位 column without loading sourceDept.
     */
    private String sourceDeptName;

    /**
     * 主送、抄送
     */
    private String sendType;

    private ReceiveMethod method;

    /**
     * ReceiveQuery.accept starts a new flow only while this is noAccepted; any other state makes
     * it reopen the receive's existing flow instead.
     */
    private ReceiveState state;

    private String businessTag;

    /**
     * 接收人
     */
    private Integer receiver;

    /**
     * A stored copy of the receiver's name, readable without loading receiverUser.
     */
    private String receiverName;

    @ToOne("RECEIVER")
    @NotSerialized
    private User receiverUser;

    private Date sendTime;

    private Date acceptTime;

    private Date endTime;

    private Date deadline;

    /**
     * 是否已通知接收单位
     */
    private boolean notified;

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public ReceiveType getType()
    {
        return type;
    }

    public void setType(ReceiveType type)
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
        // titleText has no setter of its own, so this is the only code here that writes it; tags
        // are removed by the pattern, e.g. "<b>Notice</b> 2" becomes "Notice 2", and a null title
        // gives a null titleText.
        this.titleText = title == null ? null : title.replaceAll("<[^>]*>", "");
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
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

    public Integer getSourceDeptId()
    {
        return sourceDeptId;
    }

    public void setSourceDeptId(Integer sourceDeptId)
    {
        this.sourceDeptId = sourceDeptId;
    }

    public Dept getSourceDept()
    {
        return sourceDept;
    }

    public void setSourceDept(Dept sourceDept)
    {
        this.sourceDept = sourceDept;
    }

    public String getSourceDeptName()
    {
        return sourceDeptName;
    }

    public void setSourceDeptName(String sourceDeptName)
    {
        this.sourceDeptName = sourceDeptName;
    }

    public String getSendType()
    {
        return sendType;
    }

    public void setSendType(String sendType)
    {
        this.sendType = sendType;
    }

    public ReceiveMethod getMethod()
    {
        return method;
    }

    public void setMethod(ReceiveMethod method)
    {
        this.method = method;
    }

    public ReceiveState getState()
    {
        return state;
    }

    public void setState(ReceiveState state)
    {
        this.state = state;
    }

    public String getBusinessTag()
    {
        return businessTag;
    }

    public void setBusinessTag(String businessTag)
    {
        this.businessTag = businessTag;
    }

    public Integer getReceiver()
    {
        return receiver;
    }

    public void setReceiver(Integer receiver)
    {
        this.receiver = receiver;
    }

    public String getReceiverName()
    {
        return receiverName;
    }

    public void setReceiverName(String receiverName)
    {
        this.receiverName = receiverName;
    }

    public User getReceiverUser()
    {
        return receiverUser;
    }

    public void setReceiverUser(User receiverUser)
    {
        this.receiverUser = receiverUser;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public Date getAcceptTime()
    {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime)
    {
        this.acceptTime = acceptTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public Date getDeadline()
    {
        return deadline;
    }

    public void setDeadline(Date deadline)
    {
        this.deadline = deadline;
    }

    public boolean isNotified()
    {
        return notified;
    }

    public void setNotified(boolean notified)
    {
        this.notified = notified;
    }

    /**
     * The receive lists a message about a receive of the given type opens, the closest first.
     */
    public static String[] getReceiveUrls(ReceiveType type)
    {
        // Ordered from the narrowest list to the widest: unaccepted receives of this type, all of
        // this type, then every receive; e.g. type X gives
        // "/ods/receivelist?state=noAccepted&type=X" first. type.name() means a null type throws
        // NullPointerException.
        return new String[]{"/ods/receivelist?state=noAccepted&type=" + type.name(),
                "/ods/receivelist?type=" + type.name(), "/ods/receivelist"};
    }

    public String toString()
    {
        // Returns the title as stored, markup included, and null when none is set.
        return title;
    }
}
