/*
 * Persists one backup of a signed attachment: the flow instance, step and context it belongs to,
 * the original attachment id and number, the signer and submitter, sign state, revision type,
 * order and the converted content. The content stream is kept outside the row. The
 * CommonFileColumn mapping stores it under a path made from the year-month, the date, instanceId
 * and bakId, and records that location in filePath. The content field is marked NotSerialized.
 */
package com.jalderia.ods.e_oa.entity;

import com.jalderia.ods.e_oa.enums.SignState;

import java.io.InputStream;
import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.storage.CommonFileColumn;

/**
 * 领导签批附件备份，每次签批附件时保存一份转换后（pdf或ofd）的附件内容
 */
@Entity(table = "ODANNEXBAK", keys = "bakId")
public class AnnexBak
{
    /**
     * Generated key of up to 9 digits; it is part of the content storage path below.
     */
    @Generatable(length = 9)
    private Integer bakId;

    /**
     * 流程id
     */
    private Long instanceId;

    /**
     * 业务步骤id
     */
    @ColumnDescription(type = "number(13)")
    private Long stepId;

    /**
     * 原附件id
     */
    private Long attachmentId;

    /**
     * 原附件序号
     */
    private Integer attachmentNo;

    /**
     * 附件名称，扩展名为签批文件的类型
     */
    @ColumnDescription(type = "varchar(250)")
    private String attachmentName;

    /**
     * 附件存放路径
     */
    @ColumnDescription(type = "varchar(250)")
    private String filePath;

    /**
     * 附件内容
     */
    @NotSerialized
    @CommonFileColumn(pathColumn = "filePath", path = "{yyyyMM}/{yyyyMMdd}/annexbak/{instanceId}/{bakId}", clear = true)
    private InputStream content;

    /**
     * 领导的id
     */
    private Integer userId;

    /**
     * 签字时间
     */
    private Date writeTime;

    /**
     * 签批状态
     *
     * @see SignState
     */
    @ColumnDescription(type = "number(1)")
    private SignState state;

    /**
     * 是否初次接收附件
     */
    private boolean initTag;

    /**
     * 正文链上文件id
     */
    private Long documentId;

    /**
     * 该附件属于的流程环节
     */
    private String contextName;

    /**
     * 附件信息提交者
     */
    private Integer commitUserId;

    /**
     * 是否为代签（提交者与签批领导不同）
     */
    @ColumnDescription(defaultValue = "0")
    private boolean signature;

    /**
     * 修订稿类型，0：原稿，1：套红版，2：定稿，3：修订版
     */
    private Integer saveType;

    /**
     * 同一附件的备份排序
     */
    private Integer orderId;

    /**
     * 附件的文件扩展名
     */
    @ColumnDescription(type = "varchar(20)")
    private String ext;

    /**
     * Null until the key is generated; the content path ends in this value, so stored content
     * depends on it being set.
     */
    public Integer getBakId()
    {
        return bakId;
    }

    public void setBakId(Integer bakId)
    {
        this.bakId = bakId;
    }

    /**
     * Second-to-last segment of the content path, so instance 42 with key 7 is stored under
     * annexbak/42/7 inside the month and day folders.
     */
    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    /**
     * Held in a number(13) column, so step ids of up to 13 digits fit.
     */
    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    /**
     * Together with attachmentNo identifies the original attachment this backup was taken from.
     */
    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public Integer getAttachmentNo()
    {
        return attachmentNo;
    }

    public void setAttachmentNo(Integer attachmentNo)
    {
        this.attachmentNo = attachmentNo;
    }

    public String getAttachmentName()
    {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName)
    {
        this.attachmentName = attachmentName;
    }

    /**
     * The column named as pathColumn of content, where the mapping keeps the stored file's
     * location.
     */
    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * Returns the stream object itself; reading consumes it, so a second read of the same object
     * may yield no data.
     */
    public InputStream getContent()
    {
        return content;
    }

    public void setContent(InputStream content)
    {
        this.content = content;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Date getWriteTime()
    {
        return writeTime;
    }

    public void setWriteTime(Date writeTime)
    {
        this.writeTime = writeTime;
    }

    /**
     * Kept in a number(1) column, so each SignState is stored as a single digit.
     */
    public SignState getState()
    {
        return state;
    }

    public void setState(SignState state)
    {
        this.state = state;
    }

    /**
     * Primitive, so a new backup starts as false until set.
     */
    public boolean isInitTag()
    {
        return initTag;
    }

    public void setInitTag(boolean initTag)
    {
        this.initTag = initTag;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public String getContextName()
    {
        return contextName;
    }

    public void setContextName(String contextName)
    {
        this.contextName = contextName;
    }

    /**
     * The submitter can differ from the signing leader in userId; the signature flag records that
     * case, but this class does not derive it from the two ids.
     */
    public Integer getCommitUserId()
    {
        return commitUserId;
    }

    public void setCommitUserId(Integer commitUserId)
    {
        this.commitUserId = commitUserId;
    }

    public boolean isSignature()
    {
        return signature;
    }

    public void setSignature(boolean signature)
    {
        this.signature = signature;
    }

    /**
     * Integer, so null is possible alongside the codes listed on the field, and no value is
     * checked against them.
     */
    public Integer getSaveType()
    {
        return saveType;
    }

    public void setSaveType(Integer saveType)
    {
        this.saveType = saveType;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public String getExt()
    {
        return ext;
    }

    public void setExt(String ext)
    {
        this.ext = ext;
    }
}
