/*
 * Stores one document flow instance: a document handled by one department, under a flow type. Each
 * id field (business, department, creator, document, receive record) is paired with an object
 * field that is loaded through that id's column by @ToOne and left out of serialized output by
 * @NotSerialized. The object fields may be null even when the id is set, if they were not loaded.
 * State, start, end and deadline times track the handling, and toString gives a display title.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 公文流程实例：一份公文在一个单位中的办理，收文、发文、征求意见等类型
 */
@Entity(table = "ODFLOWINSTANCE", keys = "instanceId")
public class OdFlowInstance
{
    /**
     * 与流程引擎的实例共用ID
     */
    private Long instanceId;

    /**
     * 流程类型，即流程页面的名称，如send、receive、collect
     */
    private String type;

    /**
     * Title of the instance itself, used for display only when the document has no title.
     */
    private String title;

    /**
     * Id of the business this flow belongs to; business below is loaded by it.
     */
    private Integer businessId;

    @ToOne("BUSINESSID")
    @NotSerialized
    private BusinessModel business;

    /**
     * 办理单位
     */
    private Integer deptId;

    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    /**
     * Department that created the flow, which can differ from the handling department in deptId.
     */
    private Integer createDeptId;

    /**
     * User id of the creator; createUser is loaded through this CREATOR column.
     */
    private Integer creator;

    @ToOne("CREATOR")
    @NotSerialized
    private User createUser;

    /**
     * Id of the document being handled; document below is loaded by it and is what toString reads
     * first.
     */
    private Long documentId;

    @ToOne("DOCUMENTID")
    @NotSerialized
    private OfficeDocument document;

    /**
     * 收文、征求意见的接收记录
     */
    private Long receiveId;

    @ToOne("RECEIVEID")
    @NotSerialized
    private ReceiveBase receiveBase;

    /**
     * 业务简称
     */
    private String simpleName;

    private String tag;

    private String priority;

    /**
     * Handling state of the instance, as an OdFlowInstanceState value.
     */
    private OdFlowInstanceState state;

    private Date startTime;

    /**
     * Time the handling ended; the state field says whether it has ended.
     */
    private Date endTime;

    /**
     * Time by which the handling is due, if set.
     */
    private Date deadline;

    /**
     * Whether the flow has been urged. It is a Boolean that may be null.
     */
    private Boolean urged;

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

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public BusinessModel getBusiness()
    {
        return business;
    }

    public void setBusiness(BusinessModel business)
    {
        this.business = business;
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

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public ReceiveBase getReceiveBase()
    {
        return receiveBase;
    }

    public void setReceiveBase(ReceiveBase receiveBase)
    {
        this.receiveBase = receiveBase;
    }

    public String getSimpleName()
    {
        return simpleName;
    }

    public void setSimpleName(String simpleName)
    {
        this.simpleName = simpleName;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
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

    public Date getDeadline()
    {
        return deadline;
    }

    public void setDeadline(Date deadline)
    {
        this.deadline = deadline;
    }

    public void setUrged(Boolean urged)
    {
        this.urged = urged;
    }

    /**
     * Returns the wrapper, so a null must be checked before unboxing in a condition.
     */
    public Boolean isUrged()
    {
        return urged;
    }

    /**
     * The title of the document, else of the instance.
     */
    public String toString()
    {
        // The document's title is used only if the document object was loaded. Otherwise the
        // instance title is used, and it may itself be null.
        if (document != null && document.getTitle() != null)
            return document.getTitle();

        return title;
    }
}
