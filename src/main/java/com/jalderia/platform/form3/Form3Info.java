/*
 * Holds one version of a form definition as a row of PFFORM3INFO, keyed by formId, with its
 * content in a clob column. Versions of the same form share ieFormId and are told apart by
 * version. Besides the published flag and publish time, it records the creator, a used flag and
 * the last update time. The class is a plain bean with no checks.
 */
package com.jalderia.platform.form3;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 表单定义：同一表单（ieFormId相同）的各个版本，表单的内容为JSON文本
 */
@Entity(table = "PFFORM3INFO", keys = "formId")
public class Form3Info
{
    @Generatable
    private Integer formId;

    private Integer ieFormId;

    private String formName;

    private Integer deptId;

    private Integer version;

    /**
     * getForm and setForm pass this same char array, not a copy, so changing the returned array
     * changes the held definition.
     */
    @ColumnDescription(type = "clob")
    private char[] form;

    private Integer creator;

    /**
     * published and used are independent flags, both false on a new object; publishTime is a
     * separate nullable date that setPublished does not touch.
     */
    private boolean published;

    /**
     * 是否已被使用
     */
    private boolean used;

    private Date publishTime;

    private Date updateTime;

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    public Integer getIeFormId()
    {
        return ieFormId;
    }

    public void setIeFormId(Integer ieFormId)
    {
        this.ieFormId = ieFormId;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setVersion(Integer version)
    {
        this.version = version;
    }

    public char[] getForm()
    {
        return form;
    }

    public void setForm(char[] form)
    {
        this.form = form;
    }

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public boolean isPublished()
    {
        return published;
    }

    public void setPublished(boolean published)
    {
        this.published = published;
    }

    public boolean isUsed()
    {
        return used;
    }

    public void setUsed(boolean used)
    {
        this.used = used;
    }

    public Date getPublishTime()
    {
        return publishTime;
    }

    public void setPublishTime(Date publishTime)
    {
        this.publishTime = publishTime;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
