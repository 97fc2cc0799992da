/*
 * Links one attachment to the form body it was uploaded into, as a row of PFFORMATTACHMENT keyed
 * by bodyId and attachmentId together, and records the name of the component that holds it.
 */
package com.jalderia.platform.form;

import net.cyan.thunwind.annotation.Entity;

/**
 * 表单内容中上传的附件
 */
@Entity(table = "PFFORMATTACHMENT", keys = {"bodyId", "attachmentId"})
public class FormAttachment
{
    private Long attachmentId;

    private Long bodyId;

    // Because of this name, one body can hold attachments for several components.
    private String componentName;

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public Long getBodyId()
    {
        return bodyId;
    }

    public void setBodyId(Long bodyId)
    {
        this.bodyId = bodyId;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }
}
