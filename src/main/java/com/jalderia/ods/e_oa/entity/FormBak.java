/*
 * Maps one row of ODFORMBAK, keyed by formId, holding a saved copy of the form text for a flow
 * instance at one flow context. Each row links to two stored files: content, whose path is kept in
 * filePath, and a serialized copy, whose path is kept in serializationFilePath. The two path
 * templates share the same instance and form folders and differ only by a _serialization suffix.
 * Relations are held both as ids and as objects, and nothing in the class keeps each pair in step.
 * LeaderSignDao.getNewFormBakByInstance picks the newest row for an instance and context by
 * writeTime.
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
 * 各环节表单文件备份表
 */
@Entity(table = "ODFORMBAK", keys = "formId")
public class FormBak
{
    /**
     * Key named in keys = "formId"; equals and hashCode read it, so it must be set before a backup
     * is compared or put into a hash-based collection.
     */
    @Generatable(length = 9)
    private Integer formId;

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
    @CommonFileColumn(pathColumn = "filePath", path = "{yyyyMM}/{yyyyMMdd}/formbak/{instanceId}/{formId}", clear = true)
    private InputStream content;

    /**
     * 正文备份序列化内容路径
     */
    @ColumnDescription(type = "varchar(250)")
    private String serializationFilePath;

    /**
     * 正文序列化备份内容
     */
    @NotSerialized
    @CommonFileColumn(pathColumn = "serializationFilePath", path = "{yyyyMM}/{yyyyMMdd}/formbak/{instanceId}/{formId}_serialization", clear = true)
    private InputStream serializationContent;

    /**
     * 领导的id
     */
    private Integer userId;

    private User user;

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
    @ColumnDescription(type = "number(1)")
    private SignState state;

    /**
     * 该正文属于的流程环节
     */
    private String contextName;

    /**
     * 正文链上文件id
     */
    private Long documentId;

    /**
     * Object form of documentId; the class does not copy between the two.
     */
    private OfficeDocument document;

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
     * 表单来源，source-原文，1-主要来源为方正转存的原稿
     */
    private String sourceType;

    /**
     * 最后修改时间
     */
    private Date editTime;

    /**
     * 最后修改人员Id
     */
    private Integer editor;

    /**
     * 最后修改人员
     */
    @ToOne("EDITOR")
    private User editorUser;

    /**
     * 0：原稿，1：套红版，2：定稿，3：修订版
     */
    private Integer saveType;

    private String formName;

    /**
     * 正文的文件扩展名
     */
    @ColumnDescription(type = "varchar(20)")
    private String ext;

    /**
     * 获取各环节表单文件备份ID
     *
     * @return 各环节表单文件备份ID
     */
    public Integer getFormId()
    {
        return formId;
    }

    /**
     * 设置各环节表单文件备份ID
     *
     * @param formId 各环节表单文件备份ID
     */
    public void setFormId(Integer formId)
    {
        this.formId = formId;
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
        // Under the path template, a backup with instanceId 88 and formId 1024 is stored in a
        // month folder, then a day folder, then formbak/88/1024.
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
    public User getUser()
    {
        return user;
    }

    /**
     * 设置领导
     *
     * @param user 领导
     */
    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * 获取签字时间
     *
     * @return 签字时间
     */
    public Date getWriteTime()
    {
        // getNewFormBakByInstance orders by this field in descending order, so among the backups
        // for one instance and context, the row with the latest writeTime counts as the newest.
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
     * 获取签批状态
     *
     * @return 签批状态
     */
    public SignState getState()
    {
        // The column is declared number(1), so the stored state takes a single digit.
        return state;
    }

    /**
     * 设置签批状态
     *
     * @param state 签批状态
     */
    public void setState(SignState state)
    {
        this.state = state;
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
     * 获取是否为专用的纯印章
     *
     * @return 是否为专用的纯印章
     */
    public boolean isSignature()
    {
        // A primitive boolean, so it reads false in memory until set, and the column declares a
        // default of 0.
        return signature;
    }

    /**
     * 设置是否为专用的纯印章
     *
     * @param signature 是否为专用的纯印章
     */
    public void setSignature(boolean signature)
    {
        this.signature = signature;
    }

    /**
     * 获取正文备份序列化内容路径
     *
     * @return 正文备份序列化内容路径
     */
    public String getSerializationFilePath()
    {
        return serializationFilePath;
    }

    /**
     * 设置正文备份序列化内容路径
     *
     * @param serializationFilePath 正文备份序列化内容路径
     */
    public void setSerializationFilePath(String serializationFilePath)
    {
        this.serializationFilePath = serializationFilePath;
    }

    /**
     * 获取正文序列化备份内容
     *
     * @return 正文序列化备份内容
     */
    public InputStream getSerializationContent()
    {
        // Stored beside the plain content: for instanceId 88 and formId 1024 the file is
        // formbak/88/1024_serialization in the same day folder.
        return serializationContent;
    }

    /**
     * 设置正文序列化备份内容
     *
     * @param serializationContent 正文序列化备份内容
     */
    public void setSerializationContent(InputStream serializationContent)
    {
        // The stream is kept as given; setting it does not touch content or filePath.
        this.serializationContent = serializationContent;
    }

    /**
     * 获取表单来源，source-原文，1-主要来源为方正转存的原稿
     *
     * @return 表单来源，source-原文，1-主要来源为方正转存的原稿
     */
    public String getSourceType()
    {
        // Held as a String, so the code "1" is compared as text, not as a number.
        return sourceType;
    }

    /**
     * 设置表单来源，source-原文，1-主要来源为方正转存的原稿
     *
     * @param sourceType 表单来源，source-原文，1-主要来源为方正转存的原稿
     */
    public void setSourceType(String sourceType)
    {
        this.sourceType = sourceType;
    }

    /**
     * 获取最后修改时间
     *
     * @return 最后修改时间
     */
    public Date getEditTime()
    {
        return editTime;
    }

    /**
     * 设置最后修改时间
     *
     * @param editTime 最后修改时间
     */
    public void setEditTime(Date editTime)
    {
        this.editTime = editTime;
    }

    /**
     * 获取最后修改人id
     *
     * @return 最后修改人id
     */
    public Integer getEditor()
    {
        // Id behind editorUser; @ToOne("EDITOR") ties editorUser to this column, so the id and the
        // user should be changed together with editTime.
        return editor;
    }

    /**
     * 设置最后修改人id
     *
     * @param editor 最后修改人id
     */
    public void setEditor(Integer editor)
    {
        this.editor = editor;
    }

    /**
     * 获取最后修改人员
     *
     * @return 最后修改人员
     */
    public User getEditorUser()
    {
        return editorUser;
    }

    /**
     * 设置最后修改人员
     *
     * @param editorUser 最后修改人员
     */
    public void setEditorUser(User editorUser)
    {
        this.editorUser = editorUser;
    }

    /**
     * 获取0：原稿，1：套红版，2：定稿，3：修订版
     *
     * @return 0：原稿，1：套红版，2：定稿，3：修订版
     */
    public Integer getSaveType()
    {
        // A boxed Integer, so it can be null when no revision type was recorded.
        return saveType;
    }

    /**
     * 设置0：原稿，1：套红版，2：定稿，3：修订版
     *
     * @param saveType 0：原稿，1：套红版，2：定稿，3：修订版
     */
    public void setSaveType(Integer saveType)
    {
        this.saveType = saveType;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    /**
     * 获取正文的文件扩展名
     *
     * @return 正文的文件扩展名
     */
    public String getExt()
    {
        // The column type limits the stored extension to 20 characters.
        return ext;
    }

    /**
     * 设置正文的文件扩展名
     *
     * @param ext 正文的文件扩展名
     */
    public void setExt(String ext)
    {
        this.ext = ext;
    }

    /**
     * Two backups are equal when their formId values are equal, whatever their other fields hold;
     * a null formId on this object throws NullPointerException here.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false before formId is read.
        if (!(o instanceof FormBak))
        {
            return false;
        }

        FormBak formBak = (FormBak) o;

        // If formBak.formId is null, Integer.equals returns false.
        return formId.equals(formBak.formId);
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals: formId 1024 hashes to 1024 because Integer.hashCode returns the int
        // value.
        return formId.hashCode();
    }
}
