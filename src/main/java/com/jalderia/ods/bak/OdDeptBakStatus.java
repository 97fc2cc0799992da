/*
 * Processing-state choices for backed-up documents, each stored as the code in its @EnumValue and
 * displayed by its Chinese label.
 */
package com.jalderia.ods.bak;

import net.cyan.thunwind.annotation.EnumValue;

/**
 * 备份的公文的办理状态
 */
public enum OdDeptBakStatus
{
    @EnumValue("0")
    ALL("全部"),
    @EnumValue("1")
    NOTFINISHED("未办结"),
    @EnumValue("2")
    FINISHED("已办结");

    private final String name;

    private OdDeptBakStatus(String name)
    {
        this.name = name;
    }

    /**
     * 页面上显示中文名称
     */
    @Override
    public String toString()
    {
        return name;
    }
}
