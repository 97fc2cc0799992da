/*
 * Holds one form page's name with the names of the controls on it that can be chosen as ledger
 * columns. It is a plain carrier for the ledger detail settings page and is not stored.
 */
package com.jalderia.ods.bak;

import java.util.List;

/**
 * 表单一页中可以选入台账的控件，供台账明细配置页面显示
 */
public class OaBusinessComponent
{
    /**
     * 表单页名称
     */
    private String page;

    /**
     * 该页中可以选择的控件名称
     */
    private List<String> componentNameList;

    public String getPage()
    {
        return page;
    }

    public void setPage(String page)
    {
        this.page = page;
    }

    public List<String> getComponentNameList()
    {
        return componentNameList;
    }

    public void setComponentNameList(List<String> componentNameList)
    {
        this.componentNameList = componentNameList;
    }
}
