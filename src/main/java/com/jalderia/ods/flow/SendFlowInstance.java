/*
 * Maps one row of ODSENDFLOWINSTANCE, keyed by the flow instance id. The document, drafting
 * department and user are each held both as an id column and as a related object loaded through
 * that column, which is kept out of serialization. The row also records the sending department,
 * number, send and final state and the signers. Setting a related object here leaves its id field
 * unchanged.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 发文流程实例：发文的公文、拟稿单位、发送和定稿状态
 */
@Entity(table = "ODSENDFLOWINSTANCE", keys = "instanceId")
public class SendFlowInstance
{
    private Long instanceId;

    private Long documentId;

    /**
     * Read through DOCUMENTID; ReceiveFlowPage looks a send flow up by document id to reach the
     * flow that sent a received document.
     */
    @ToOne("DOCUMENTID")
    @NotSerialized
    private OfficeDocument document;

    private Long bodyId;

    private Integer createDeptId;

    @ToOne("CREATEDEPTID")
    @NotSerialized
    private Dept createDept;

    private Integer createUserId;

    @ToOne("CREATEUSERID")
    @NotSerialized
    private User createUser;

    /**
     * 以哪个单位的名义发文
     */
    private Integer sendDeptId;

    /**
     * 使用的发文字号
     */
    private Integer sendNumberId;

    /**
     * 是否已发文
     */
    private Boolean sended;

    /**
     * Primitive, unlike sended, so it reads false when unset.
     */
    private boolean sentOut;

    /**
     * 正文是否已定稿
     */
    private boolean textFinal;

    private Date finalTime;

    private Date sendTime;

    /**
     * 签署人，逗号分隔
     */
    private String signs;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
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

    public Long getBodyId()
    {
        return bodyId;
    }

    public void setBodyId(Long bodyId)
    {
        this.bodyId = bodyId;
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

    public Integer getCreateUserId()
    {
        return createUserId;
    }

    public void setCreateUserId(Integer createUserId)
    {
        this.createUserId = createUserId;
    }

    public User getCreateUser()
    {
        return createUser;
    }

    public void setCreateUser(User createUser)
    {
        this.createUser = createUser;
    }

    /**
     * OdSignService.initSigns picks a department's send flows by this column, not by createDeptId.
     */
    public Integer getSendDeptId()
    {
        return sendDeptId;
    }

    public void setSendDeptId(Integer sendDeptId)
    {
        this.sendDeptId = sendDeptId;
    }

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    public void setSended(Boolean sended)
    {
        this.sended = sended;
    }

    public boolean isSentOut()
    {
        return sentOut;
    }

    public void setSentOut(boolean sentOut)
    {
        this.sentOut = sentOut;
    }

    public boolean isTextFinal()
    {
        return textFinal;
    }

    public void setTextFinal(boolean textFinal)
    {
        this.textFinal = textFinal;
    }

    public Date getFinalTime()
    {
        return finalTime;
    }

    public void setFinalTime(Date finalTime)
    {
        this.finalTime = finalTime;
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
     * OdSignService.initSign fills this with the distinct receiver names of steps whose state is
     * at least 3, in step order and comma-joined. Null means not worked out yet, and getSigns then
     * computes it, while an empty string means none were found.
     */
    public String getSigns()
    {
        return signs;
    }

    public void setSigns(String signs)
    {
        this.signs = signs;
    }

    /**
     * Returns the Boolean as stored, which is null when never set, so unboxing it directly in a
     * condition throws NullPointerException.
     */
    public Boolean isSended()
    {
        return sended;
    }
}
