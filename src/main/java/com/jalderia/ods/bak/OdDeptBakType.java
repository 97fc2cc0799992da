/*
 * Document kind of a backup, stored as code 0 for SEND or 1 for RECEIVE, and displayed by its
 * Chinese label.
 */
package com.jalderia.ods.bak;

import net.cyan.thunwind.annotation.EnumValue;

/**
 * 备份的公文类型：发文或收文
 */
public enum OdDeptBakType
{
    @EnumValue("0")
    SEND("发文"),
    @EnumValue("1")
    RECEIVE("收文");

    private final String name;

    private OdDeptBakType(String name)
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
