/*
 * Stores a form template file for approval, bound to one department and one business model and
 * told apart by related form, business type and form name. deptId and businessId are the stored
 * columns, while dept and businessModel are loaded from them through ToOne mappings and marked
 * NotSerialized. The file content lives outside the row under eoatemplate/{templateId}, a
 * different folder from the print templates, with its location kept in templatePath.
 */
package com.jalderia.ods.e_oa.entity;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.print.FormType;
import com.jalderia.platform.organ.Dept;

import java.io.InputStream;
import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;
import net.cyan.thunwind.storage.CommonFileColumn;

/**
 * 电子签批稿纸模板，绑定部门和业务建模，按关联表单、业务类型和表单名称查找，用于生成领导签批的表单文件
 */
@Entity(table = "ODEOATEMPLATE", keys = "templateId")
public class Template
{
    /**
     * Generated key of up to 9 digits and the only variable in the file path, so each template has
     * its own storage location.
     */
    @Generatable(length = 9)
    private Integer templateId;

    /**
     * 所属部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * Loaded through DEPTID; setDept leaves deptId as it was, so only the id decides what is
     * stored.
     */
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * 绑定的业务建模
     */
    @ColumnDescription(type = "number(9)")
    private Integer businessId;

    /**
     * Loaded through BUSINESSID; its setter does not update businessId either.
     */
    @NotSerialized
    @ToOne("BUSINESSID")
    private BusinessModel businessModel;

    /**
     * 关联表单，办理表单（def）或发文表单（send）
     */
    private FormType formType;

    /**
     * 业务类型，如collect（汇总公文）
     */
    @ColumnDescription(type = "varchar(50)")
    private String type;

    /**
     * 是否获取电子签模板，1是，0否
     */
    @ColumnDescription(type = "varchar(1)")
    private String templateFlag;

    /**
     * 表单名称，一个业务有多个稿纸时用于区分
     */
    @ColumnDescription(type = "varchar(250)")
    private String formName;

    /**
     * 模板文件名
     */
    @ColumnDescription(type = "varchar(250)")
    private String templateName;

    /**
     * 模板文件存放路径
     */
    @ColumnDescription(type = "varchar(250)")
    private String templatePath;

    /**
     * 模板文件内容
     */
    @NotSerialized
    @CommonFileColumn(pathColumn = "templatePath", path = "eoatemplate/{templateId}", clear = true)
    private InputStream template;

    /**
     * 模板文件最后上传的时间，缓存的模板文件比它旧时重新复制
     */
    private Date lastTime;

    public Integer getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(Integer templateId)
    {
        this.templateId = templateId;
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

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public BusinessModel getBusinessModel()
    {
        return businessModel;
    }

    public void setBusinessModel(BusinessModel businessModel)
    {
        this.businessModel = businessModel;
    }

    public FormType getFormType()
    {
        return formType;
    }

    public void setFormType(FormType formType)
    {
        this.formType = formType;
    }

    /**
     * Free text in a varchar(50) column; nothing here limits it to known business types.
     */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * A one-character string rather than a boolean, so besides "1" and "0" it can be null or any
     * other character, and nothing here rejects those.
     */
    public String getTemplateFlag()
    {
        return templateFlag;
    }

    public void setTemplateFlag(String templateFlag)
    {
        this.templateFlag = templateFlag;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public String getTemplateName()
    {
        return templateName;
    }

    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }

    public String getTemplatePath()
    {
        return templatePath;
    }

    public void setTemplatePath(String templatePath)
    {
        this.templatePath = templatePath;
    }

    /**
     * Returns the stream itself, which is consumed by reading.
     */
    public InputStream getTemplate()
    {
        return template;
    }

    public void setTemplate(InputStream template)
    {
        this.template = template;
    }

    /**
     * Only a timestamp; comparing it with a cached copy is done by the code that holds the cache.
     */
    public Date getLastTime()
    {
        return lastTime;
    }

    public void setLastTime(Date lastTime)
    {
        this.lastTime = lastTime;
    }
}
