/*
 * Accepts a department when its name matches the stored text, as decided by the shared
 * text-matching helper.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Filter;

/**
 * 文本过滤器
 *
 */
public class TextDeptFilter implements Filter<DeptInfo>
{
    private String text;

    public TextDeptFilter(String text)
    {
        this.text = text;
    }

    public boolean accept(DeptInfo dept) throws Exception
    {
        return Tools.matchText(dept.getDeptName(), text);
    }
}
