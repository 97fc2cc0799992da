/*
 * Describes one signable form in a flow by context, form name, document title, step id and
 * read-only flag, as a plain holder with no logic.
 */
package com.jalderia.ods.e_oa.dto;

/**
 * 流程中可签批的一个表单（稿纸）
 */
public class FormItem
{
    /**
     * 表单所属的上下文，如default、send、source或collect_开头的汇总公文
     */
    private String contextName;

    /**
     * 表单名称
     */
    private String formName;

    /**
     * 公文标题
     */
    private String title;

    /**
     * 步骤id
     */
    private Long stepId;

    /**
     * 是否只读
     */
    private Boolean readOnly;

    public String getContextName()
    {
        return contextName;
    }

    public void setContextName(String contextName)
    {
        this.contextName = contextName;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    /**
     * Returns the Boolean wrapper, which may be null; unboxing a null into a boolean condition
     * throws NullPointerException, so check for null or compare with Boolean.TRUE.
     */
    public Boolean getReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly)
    {
        this.readOnly = readOnly;
    }
}
