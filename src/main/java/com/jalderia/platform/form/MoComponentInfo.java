/*
 * Describes where one component sits in a mobile form, by page name, group name and component
 * name, along with its display title. It is a plain bean with no checks.
 */
package com.jalderia.platform.form;

/**
 * 移动端表单中的一个组件：所在页面、分组、组件名和标题
 */
public class MoComponentInfo
{
    private String pageName;

    private String groupName;

    /**
     * Held as plain text; nothing here ties it to an actual form component.
     */
    private String componentName;

    private String title;

    public String getPageName()
    {
        return pageName;
    }

    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
