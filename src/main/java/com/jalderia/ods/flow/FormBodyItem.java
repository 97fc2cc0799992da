/*
 * Holds one form body to be shown next to a flow; link components return a list of these, and
 * every field is a plain value with no checks or derived data.
 */
package com.jalderia.ods.flow;

/**
 * 流程中关联显示的一个表单内容
 */
public class FormBodyItem
{
    /**
     * Key of the form body shown; nothing here ties it to the instance field below.
     */
    private Long bodyId;

    private String name;

    private String prefix;

    /**
     * The flow instance this body is shown for, held as a full object rather than by id.
     */
    private OdFlowInstance instance;

    private String roleName;

    private String title;

    private String page;

    public Long getBodyId()
    {
        return bodyId;
    }

    public void setBodyId(Long bodyId)
    {
        this.bodyId = bodyId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public OdFlowInstance getInstance()
    {
        return instance;
    }

    public void setInstance(OdFlowInstance instance)
    {
        this.instance = instance;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPage()
    {
        return page;
    }

    public void setPage(String page)
    {
        this.page = page;
    }
}
