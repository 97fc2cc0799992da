/*
 * Tracks the progress of an organisation sync. init sets the name, message pattern and expected
 * total, and each add call stores the latest message arguments and advances the counter. For
 * example, 3 adds with a total of 12 give 0.25.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.Tools;

import net.cyan.arachne.ProgressInfo;

/**
 * 组织机构同步的进度条信息
 *
 */
public class OrganProgressInfo implements ProgressInfo
{
    private static final long serialVersionUID = 3658609091710452916L;

    private String progressName;

    private int count;

    private String pattern;

    private Object[] params;

    private int index;

    public void init(String progressName, String pattern, int count)
    {
        this.progressName = progressName;
        this.pattern = pattern;
        this.count = count;
    }

    public void add(Object... params)
    {
        this.params = params;
        index++;
    }

    public String getProgressName()
    {
        return progressName;
    }

    public float getPercentage()
    {
        // A zero or negative total reports 0 instead of dividing.
        return count > 0 ? (float) index / count : 0;
    }

    public String getDescription()
    {
        return Tools.getMessage(pattern, params);
    }
}
