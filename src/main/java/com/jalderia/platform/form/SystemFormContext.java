/*
 * Extends FormContext with the id of the stored body, the form id and a BusinessContext.
 * FormApi.loadFormContext fills it and takes the form id from the body when none is set. save
 * passes the context to FormApi.saveFormBody, which sets bodyId when it creates a new body.
 */
package com.jalderia.platform.form;

import com.jalderia.platform.commons.BusinessContext;

import net.cyan.valmiki.form.FormContext;

/**
 * 系统中保存的表单内容的上下文：表单名称、表单内容的ID和业务信息
 */
public class SystemFormContext extends FormContext
{
    private Long bodyId;

    private Integer formId;

    private BusinessContext businessContext;

    public SystemFormContext()
    {
    }

    /**
     * Sets only the name and the body id; the form id stays null, so loading takes it from the
     * stored body.
     */
    public SystemFormContext(String formName, Long bodyId)
    {
        setFormName(formName);
        this.bodyId = bodyId;
    }

    public Long getBodyId()
    {
        return bodyId;
    }

    public void setBodyId(Long bodyId)
    {
        this.bodyId = bodyId;
    }

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    public BusinessContext getBusinessContext()
    {
        return businessContext;
    }

    public void setBusinessContext(BusinessContext businessContext)
    {
        this.businessContext = businessContext;
    }

    /**
     * The department the form is filled for.
     */
    public Integer getBusinessDeptId()
    {
        return businessContext == null ? null : businessContext.getBusinessDeptId();
    }

    /**
     * Returns null instead of failing when no form data has been loaded yet.
     */
    public Object getValue(String name)
    {
        return getFormData() == null ? null : getFormData().getValue(name);
    }

    /**
     * Stores the form's data, creating the body when it has none yet.
     */
    public void save() throws Exception
    {
        FormApi.saveFormBody(this);
    }
}
