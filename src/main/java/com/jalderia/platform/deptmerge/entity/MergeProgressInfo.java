/*
 * Progress reporter for a department merge that counts merged tables against the total.
 */
package com.jalderia.platform.deptmerge.entity;

import net.cyan.arachne.ProgressInfo;

/**
 * 部门合并的进度：已合并的表数和要合并的表数
 */
public class MergeProgressInfo implements ProgressInfo
{
    private int size;

    private int index;

    public MergeProgressInfo()
    {
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
        // Setting the total resets the count, so a new run starts from 0.
        this.index = 0;
    }

    /**
     * 合并完一张表
     */
    public void inc()
    {
        index++;
    }

    public String getProgressName()
    {
        return "部门合并";
    }

    /**
     * 0到1的小数，表数为0时为0
     */
    public float getPercentage()
    {
        // For example, 3 of 4 tables gives 0.75. A size of 0 returns 0 instead of dividing by
        // zero.
        return size > 0 ? (float) index / size : 0;
    }

    public String getDescription()
    {
        return "已合并" + index + "/" + size + "张表";
    }
}
