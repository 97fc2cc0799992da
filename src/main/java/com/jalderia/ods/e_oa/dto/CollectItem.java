/*
 * Holds a flow context name and a form department name for one collection entry, set one at a time
 * or together through the two-argument constructor.
 */
package com.jalderia.ods.e_oa.dto;

/**
 * 会签信息
 */
public class CollectItem
{
    private String contextName;

    private String formDeptName;

    public CollectItem()
    {
    }

    public CollectItem(String contextName, String formDeptName)
    {
        setContextName(contextName);
        setFormDeptName(formDeptName);
    }

    public String getContextName()
    {
        return contextName;
    }

    public void setContextName(String contextName)
    {
        this.contextName = contextName;
    }

    public String getFormDeptName()
    {
        return formDeptName;
    }

    public void setFormDeptName(String formDeptName)
    {
        this.formDeptName = formDeptName;
    }
}
