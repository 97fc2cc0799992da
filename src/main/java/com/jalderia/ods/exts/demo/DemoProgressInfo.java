/*
 * Fixed progress report for a demo task: the same text serves as name and description, with a
 * constant percentage of 0.5.
 */
package com.jalderia.ods.exts.demo;

import net.cyan.arachne.ProgressInfo;

public class DemoProgressInfo  implements ProgressInfo
{
    private static final long serialVersionUID = 5801696870235854263L;

    public String getProgressName()
    {
        return "正在转换数据";
    }

    public float getPercentage()
    {
        return 0.5f;
    }

    public String getDescription()
    {
        return "正在转换数据";
    }
}
