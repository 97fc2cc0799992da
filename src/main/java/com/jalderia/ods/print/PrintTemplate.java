/*
 * Persistent print template row in ODPRINTTEMPLATE. PrintDao's queries select rows by the scope
 * columns businessId, deptId and type and sort them by orderId. equals and hashCode use templateId
 * alone, and toString gives the name to display.
 */
package com.jalderia.ods.print;

import java.util.Objects;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 公文的打印模板（处理笺、发文稿纸等），模板文件按模板id和格式保存在/ods/print/template下。
 * 模板可以属于一个业务，或者属于一个部门的一类流程，或者为所有部门通用
 */
@Entity(table = "ODPRINTTEMPLATE", keys = "templateId")
public class PrintTemplate
{
    @Generatable(length = 9)
    private Integer templateId;

    /**
     * 模板名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String templateName;

    /**
     * 显示名称，也用作打印稿的文件名
     */
    @ColumnDescription(type = "varchar(250)")
    private String showName;

    /**
     * 所属业务，为空表示不限业务
     */
    @ColumnDescription(type = "number(9)")
    private Integer businessId;

    /**
     * 所属部门，为空表示所有部门通用
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 流程类型，如send、receive，为空表示不限类型
     */
    @ColumnDescription(type = "varchar(50)")
    private String type;

    /**
     * 打印的表单，为空时打印默认表单
     */
    private FormType formType;

    /**
     * 排序
     */
    private Integer orderId;

    public Integer getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(Integer templateId)
    {
        this.templateId = templateId;
    }

    public String getTemplateName()
    {
        return templateName;
    }

    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }

    public String getShowName()
    {
        return showName;
    }

    public void setShowName(String showName)
    {
        this.showName = showName;
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public FormType getFormType()
    {
        return formType;
    }

    public void setFormType(FormType formType)
    {
        this.formType = formType;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal whenever templateIds are equal and every other field is ignored; two unsaved
        // templates with null ids also compare equal, since Objects.equals(null, null) is true.
        return this == o || o instanceof PrintTemplate && Objects.equals(templateId, ((PrintTemplate) o).templateId);
    }

    @Override
    public int hashCode()
    {
        // Hashes templateId only, consistent with equals; a null id hashes to 0.
        return Objects.hashCode(templateId);
    }

    @Override
    public String toString()
    {
        // showName is returned whenever it is not null, even if empty; only a null showName falls
        // back to templateName.
        return showName == null ? templateName : showName;
    }
}
