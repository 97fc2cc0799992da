/*
 * Holds one printable choice of a flow page, keeping only the template's id with the display name
 * and form name.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.print.PrintTemplate;

/**
 * 流程页面可以打印的一个模板：模板、显示的名称和打印的表单
 */
public class PrintInfo
{
    private final Integer templateId;

    private final String showName;

    private final String formName;

    public PrintInfo(PrintTemplate template, String showName, String formName)
    {
        // The template must not be null here.
        this.templateId = template.getTemplateId();
        this.showName = showName;
        this.formName = formName;
    }

    public Integer getTemplateId()
    {
        return templateId;
    }

    public String getShowName()
    {
        return showName;
    }

    public String getFormName()
    {
        return formName;
    }
}
