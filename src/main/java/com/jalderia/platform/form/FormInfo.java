/*
 * Holds one stored form definition as a row of PFFORMINFO, keyed by formId. Versions of one form
 * share ieFormId, and FormDao.getLastFormId takes the highest formId among the published rows as
 * the newest version. SystemFormLoader reads the XML text in the form field by formId.
 * FormApi.getSelectableFormList filters on formTag, deptId and published, with department 0
 * standing for the common forms.
 */
package com.jalderia.platform.form;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 表单定义：名称、版本、所属部门和表单的XML文本。ieFormId相同的表单是同一表单的各个版本
 */
@Entity(table = "PFFORMINFO", keys = "formId")
public class FormInfo
{
    @Generatable
    private Integer formId;

    /**
     * Shared by every version of one form; formId, not version, is the value that getLastFormId
     * maximises to find the newest.
     */
    private Integer ieFormId;

    private String formName;

    /**
     * 表单标记，如macro、send
     */
    private String formTag;

    private Integer deptId;

    private Integer version;

    private boolean published;

    /**
     * Stored as a text column; a null or empty array makes SystemFormLoader build an empty WebForm
     * instead of parsing XML.
     */
    @ColumnDescription(type = "text")
    private char[] form;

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

    public String getFormTag()
    {
        return formTag;
    }

    public void setFormTag(String formTag)
    {
        this.formTag = formTag;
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

    public boolean isPublished()
    {
        return published;
    }

    public void setPublished(boolean published)
    {
        this.published = published;
    }

    public char[] getForm()
    {
        return form;
    }

    public void setForm(char[] form)
    {
        this.form = form;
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
