/*
 * Entity mapped to table PFINSTANCEBODY, keyed by bodyId, holding a form's data as text.
 * FlowStartContext saves the body through FormApi, then loads it by bodyId to fill in the instance
 * id and title.
 */
package com.jalderia.platform.flow;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 流程实例关联的表单内容
 */
@Entity(table = "PFINSTANCEBODY", keys = "bodyId")
public class InstanceBody
{
    @Generatable
    private Long bodyId;

    /**
     * Null until FlowStartContext links the body after the instance is added.
     */
    private Long instanceId;

    private Integer formId;

    private String title;

    /**
     * 表单数据，每行一项：组件全名、制表符、值
     */
    @ColumnDescription(type = "text")
    private String content;

    public Long getBodyId()
    {
        return bodyId;
    }

    public void setBodyId(Long bodyId)
    {
        this.bodyId = bodyId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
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
}
