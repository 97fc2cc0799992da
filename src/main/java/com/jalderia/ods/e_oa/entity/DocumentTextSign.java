/*
 * Maps one row of the ODDOCUMENTTEXTSIGN table, keyed by signId, recording a document text at one
 * point of a leader's signing within a flow instance. Each relation appears twice, as a raw id
 * (instanceId, userId, documentId) and as an object (instance, signer, document), and nothing in
 * the class keeps each pair in step. The text itself is an InputStream in content, tied by
 * @CommonFileColumn to the path kept in filePath, so the row carries a path rather than the bytes.
 * Equality and hashing depend only on signId.
 */
package com.jalderia.ods.e_oa.entity;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.enums.SignState;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.organ.User;

import java.io.InputStream;
import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;
import net.cyan.thunwind.storage.CommonFileColumn;

/**
 * 领导签批正文记录
 */
@Entity(table = "ODDOCUMENTTEXTSIGN", keys = "signId")
public class DocumentTextSign
{
    /**
     * Key named in keys = "signId"; equals and hashCode read it, so it must be set before a record
     * is compared or put into a hash-based collection.
     */
    @Generatable(length = 9)
    private Integer signId;

    private Long instanceId;

    /**
     * Object form of instanceId; setting either one leaves the other unchanged.
     */
    private OdFlowInstance instance;

    /**
     * Declared number(13), so a step id must fit in 13 decimal digits.
     */
    @ColumnDescription(type = "number(13)")
    private Long stepId;

    /**
     * 正文存放路径
     */
    @ColumnDescription(type = "varchar(250)")
    private String filePath;

    /**
     * 正文内容
     */
    @NotSerialized
    @CommonFileColumn(pathColumn = "filePath", path = "{yyyyMM}/{yyyyMMdd}/textsign/{instanceId}/{signId}", clear = true)
    private InputStream content;

    /**
     * 领导的id
     */
    private Integer userId;

    @ToOne("USERID")
    private User signer;

    /**
     * 签字时间
     */
    private Date writeTime;

    /**
     * 签批状态
     * <br/>
     *
     * @see SignState
     */
    private SignState state;

    /**
     * 是否初次接受正文
     */
    private boolean initTag;

    /**
     * 正文链上文件id
     */
    private Long documentId;

    /**
     * Object form of documentId; as with the other pairs, the class does not copy between them.
     */
    private OfficeDocument document;

    /**
     * 该正文属于的流程环节
     */
    private String contextName;

    /**
     * 正文信息提交者
     */
    private Integer commitUserId;

    /**
     * 是否为专用的纯印章
     */
    @ColumnDescription(defaultValue = "0")
    private boolean signature;

    /**
     * 记录正文修改的时间
     */
    private Date textUpdateTime;

    /**
     * 修订稿类型，0：原稿，1：套红版，2：定稿，3：修订版
     */
    private Integer saveType;

    /**
     * The column type limits the stored extension to 20 characters.
     */
    @ColumnDescription(type = "varchar(20)")
    private String ext;

    /**
     * 获取正文签批记录ID
     *
     * @return 正文签批记录ID
     */
    public Integer getSignId()
    {
        return signId;
    }

    /**
     * 设置正文签批记录ID
     *
     * @param signId 正文签批记录ID
     */
    public void setSignId(Integer signId)
    {
        this.signId = signId;
    }

    /**
     * 获取流程id
     *
     * @return 流程id
     */
    public Long getInstanceId()
    {
        return instanceId;
    }

    /**
     * 设置流程id
     *
     * @param instanceId 流程id
     */
    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    /**
     * 获取流程
     *
     * @return 流程
     */
    public OdFlowInstance getInstance()
    {
        return instance;
    }

    /**
     * 设置流程
     *
     * @param instance 流程
     */
    public void setInstance(OdFlowInstance instance)
    {
        this.instance = instance;
    }

    /**
     * 获取业务步骤id
     *
     * @return 业务步骤id
     */
    public Long getStepId()
    {
        return stepId;
    }

    /**
     * 设置业务步骤id
     *
     * @param stepId 业务步骤id
     */
    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    /**
     * 获取正文存放路径
     *
     * @return 正文存放路径
     */
    public String getFilePath()
    {
        // The pathColumn setting on content names this field as the place where the stored file's
        // location is kept.
        return filePath;
    }

    /**
     * 设置正文存放路径
     *
     * @param filePath 正文存放路径
     */
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * 获取正文内容
     *
     * @return 正文内容
     */
    public InputStream getContent()
    {
        // Under the path template, a record with instanceId 88 and signId 1024 is stored in a
        // month folder, then a day folder, then textsign/88/1024.
        return content;
    }

    /**
     * 设置正文内容
     *
     * @param content 正文内容
     */
    public void setContent(InputStream content)
    {
        // The stream is kept as given; this class neither reads nor closes it.
        this.content = content;
    }

    /**
     * 获取领导的id
     *
     * @return 领导的id
     */
    public Integer getUserId()
    {
        return userId;
    }

    /**
     * 设置领导的id
     *
     * @param userId 领导的id
     */
    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * 获取领导
     *
     * @return 领导
     */
    public User getSigner()
    {
        return signer;
    }

    /**
     * 设置领导
     *
     * @param signer 领导
     */
    public void setSigner(User signer)
    {
        this.signer = signer;
    }

    /**
     * 获取签字时间
     *
     * @return 签字时间
     */
    public Date getWriteTime()
    {
        return writeTime;
    }

    /**
     * 设置签字时间
     *
     * @param writeTime 签字时间
     */
    public void setWriteTime(Date writeTime)
    {
        this.writeTime = writeTime;
    }

    /**
     * 获取该签批记录的状态
     *
     * @return 该签批记录的状态
     */
    public SignState getState()
    {
        return state;
    }

    /**
     * 设置该签批记录的状态
     *
     * @param state 该签批记录的状态
     */
    public void setState(SignState state)
    {
        this.state = state;
    }

    /**
     * 获取该签批历史记录是否为领导刚接收正文
     *
     * @return 该签批历史记录是否为领导刚接收正文
     */
    public boolean isInitTag()
    {
        // A primitive boolean, so it reads false until set.
        return initTag;
    }

    /**
     * 设置该签批历史记录是否为领导刚接收正文
     *
     * @param initTag 该签批历史记录是否为领导刚接收正文
     */
    public void setInitTag(boolean initTag)
    {
        this.initTag = initTag;
    }

    /**
     * 获取该签批历史记录属于哪个环节
     *
     * @return 该签批历史记录属于哪个环节
     */
    public String getContextName()
    {
        return contextName;
    }

    /**
     * 设置该签批历史记录属于哪个环节
     *
     * @param contextName 该签批历史记录属于哪个环节
     */
    public void setContextName(String contextName)
    {
        this.contextName = contextName;
    }

    /**
     * 该正文链上文件id
     *
     * @return 正文链上文件id
     */
    public Long getDocumentId()
    {
        return documentId;
    }

    /**
     * 该正文链上文件id
     *
     * @param documentId 正文链上文件id
     */
    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    /**
     * 获取正文链上文件
     *
     * @return 正文链上文件
     */
    public OfficeDocument getDocument()
    {
        return document;
    }

    /**
     * 设置正文链上文件
     *
     * @param document 正文链上文件
     */
    public void setDocument(OfficeDocument document)
    {
        this.document = document;
    }

    /**
     * 获取正文信息提交者
     *
     * @return 正文信息提交者
     */
    public Integer getCommitUserId()
    {
        return commitUserId;
    }

    /**
     * 设置正文信息提交者
     *
     * @param commitUserId 正文信息提交者
     */
    public void setCommitUserId(Integer commitUserId)
    {
        this.commitUserId = commitUserId;
    }

    /**
     * 获取正文是否为专用的纯印章
     *
     * @return 正文是否为专用的纯印章
     */
    public boolean isSignature()
    {
        // A primitive boolean, so it reads false in memory until set, and the column declares a
        // default of 0.
        return signature;
    }

    /**
     * 设置正文是否为专用的纯印章
     *
     * @param signature 正文是否为专用的纯印章
     */
    public void setSignature(boolean signature)
    {
        this.signature = signature;
    }

    /**
     * 获取正文修改的时间
     *
     * @return 正文修改的时间
     */
    public Date getTextUpdateTime()
    {
        return textUpdateTime;
    }

    /**
     * 设置正文修改的时间
     *
     * @param textUpdateTime 正文修改的时间
     */
    public void setTextUpdateTime(Date textUpdateTime)
    {
        this.textUpdateTime = textUpdateTime;
    }

    /**
     * 获取修订稿类型，0：原稿，1：套红版，2：定稿，3：修订版
     *
     * @return 修订稿类型，0：原稿，1：套红版，2：定稿，3：修订版
     */
    public Integer getSaveType()
    {
        // A boxed Integer, so it can be null when no revision type was recorded, a case none of
        // the listed codes covers.
        return saveType;
    }

    /**
     * 设置修订稿类型，0：原稿，1：套红版，2：定稿，3：修订版
     *
     * @param saveType 修订稿类型，0：原稿，1：套红版，2：定稿，3：修订版
     */
    public void setSaveType(Integer saveType)
    {
        this.saveType = saveType;
    }

    public String getExt()
    {
        return ext;
    }

    public void setExt(String ext)
    {
        this.ext = ext;
    }

    /**
     * Two records are equal when their signId values are equal, whatever their other fields hold;
     * a null signId on this object throws NullPointerException here.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false before signId is read.
        if (!(o instanceof DocumentTextSign))
        {
            return false;
        }

        DocumentTextSign that = (DocumentTextSign) o;

        // If that.signId is null, Integer.equals returns false.
        return signId.equals(that.signId);
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals: equal signId values give equal hashes, and signId 1024 hashes to
        // 1024 because Integer.hashCode returns the int value.
        return signId.hashCode();
    }
}
