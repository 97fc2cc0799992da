/*
 * Builds the row action script that shows the row's record: for example, show("edit") yields
 * show(${key$},'edit'), and a null forward becomes ''.
 */
package com.jalderia.platform.commons.crud;

/**
 * 行上的动作脚本，${key$}由页面换成该行记录的主键
 */
public final class Actions
{
    private Actions()
    {
    }

    /**
     * 用指定的forward显示当前行的记录
     */
    public static String show(String forward)
    {
        return "show(${key$},'" + (forward == null ? "" : forward) + "')";
    }
}
