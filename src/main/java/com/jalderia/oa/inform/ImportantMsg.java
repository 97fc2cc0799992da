/*
 * Holds one important notice as a stored entity in OAIMPORTANTMSG, keyed by messageId. It keeps
 * the notice text, a draft or published state, the number of reminders each user gets, the
 * operator and the sending department, its create, publish and expiry times, and one attachment
 * held as bytes with its name and extension. operatorId and deptId are the stored numbers, while
 * operator and dept are the matching User and Dept objects mapped through the OPERATORID and
 * DEPTID columns and marked @NotSerialized. setFileContent reads the attachment from a stream.
 * creatDept and ids are transient Java fields that only carry display and editing data.
 */
package com.jalderia.oa.inform;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.IOUtils;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 重要通知：发布后在有效期内向所发部门的用户弹出提醒，每个用户提醒到设定的次数为止
 */
@Entity(table = "OAIMPORTANTMSG", keys = "messageId")
public class ImportantMsg
{
    @Generatable(length = 9)
    private Integer messageId;

    /**
     * 标题
     */
    @ColumnDescription(type = "varchar(500)")
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 状态：0草稿，1发布
     */
    private Integer state;

    /**
     * 每个用户的提醒次数
     */
    private Integer readTimes;

    /**
     * 操作人
     */
    private Integer operatorId;

    @NotSerialized
    @ToOne("OPERATORID")
    private User operator;

    /**
     * 发布单位
     */
    private Integer deptId;

    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * 操作时间
     */
    private Date createTime;

    /**
     * 发布时间
     */
    private Date publishTime;

    /**
     * 有效时间
     */
    private Date invalidTime;

    /**
     * 附件内容
     */
    @NotSerialized
    private byte[] fileContent;

    /**
     * 附件扩展名
     */
    @ColumnDescription(type = "varchar(50)")
    private String fileType;

    /**
     * 附件名
     */
    @ColumnDescription(type = "varchar(250)")
    private String fileName;

    /**
     * 显示用的发布单位，不保存
     */
    private transient Dept creatDept;

    /**
     * 编辑时选中的部门，不保存
     */
    private transient List<Integer> ids;

    public Integer getMessageId()
    {
        return messageId;
    }

    public void setMessageId(Integer messageId)
    {
        this.messageId = messageId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    public Integer getReadTimes()
    {
        return readTimes;
    }

    public void setReadTimes(Integer readTimes)
    {
        this.readTimes = readTimes;
    }

    public Integer getOperatorId()
    {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId)
    {
        this.operatorId = operatorId;
    }

    public User getOperator()
    {
        return operator;
    }

    public void setOperator(User operator)
    {
        this.operator = operator;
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

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public Date getPublishTime()
    {
        return publishTime;
    }

    public void setPublishTime(Date publishTime)
    {
        this.publishTime = publishTime;
    }

    public Date getInvalidTime()
    {
        return invalidTime;
    }

    public void setInvalidTime(Date invalidTime)
    {
        this.invalidTime = invalidTime;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes it changes this
     * entity's attachment.
     */
    public byte[] getFileContent()
    {
        return fileContent;
    }

    /**
     * 读入上传文件的全部内容
     */
    public void setFileContent(InputStream in) throws IOException
    {
        // The caller's stream is closed here after reading, also when reading throws. A null
        // stream is allowed by try-with-resources, skips the close and sets fileContent to null.
        try (InputStream stream = in)
        {
            this.fileContent = stream == null ? null : IOUtils.streamToBytes(stream);
        }
    }

    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public Dept getCreatDept()
    {
        return creatDept;
    }

    public void setCreatDept(Dept creatDept)
    {
        this.creatDept = creatDept;
    }

    /**
     * The list object passed to setIds is kept as is, so later changes by the caller show up here.
     */
    public List<Integer> getIds()
    {
        return ids;
    }

    public void setIds(List<Integer> ids)
    {
        this.ids = ids;
    }
}
