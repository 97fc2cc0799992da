/*
 * Keeps a copy of a form definition as a row of PFFORM3INFOBAK, keyed by its own bakId, with the
 * ieFormId, name, content, version, a user id and an update time. Because the key is bakId and not
 * ieFormId, one form can have many backups.
 */
package com.jalderia.platform.form3;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 表单定义被覆盖前的备份
 */
@Entity(table = "PFFORM3INFOBAK", keys = "bakId")
public class Form3InfoBak
{
    @Generatable
    private Long bakId;

    private Integer ieFormId;

    private String formName;

    @ColumnDescription(type = "clob")
    private char[] form;

    /**
     * The version is stored as a plain value, and no formId links a backup to a particular
     * Form3Info row.
     */
    private Integer version;

    private Integer userId;

    private Date updateTime;

    public Long getBakId()
    {
        return bakId;
    }

    public void setBakId(Long bakId)
    {
        this.bakId = bakId;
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

    public char[] getForm()
    {
        return form;
    }

    public void setForm(char[] form)
    {
        this.form = form;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setVersion(Integer version)
    {
        this.version = version;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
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
