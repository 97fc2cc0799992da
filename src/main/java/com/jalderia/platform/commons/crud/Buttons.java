/*
 * Static factories for the common list and dialog buttons. Each CButton gets a label and a script
 * call such as add() that names a page function. Most also get an icon, looked up by name through
 * Tools.getCommonIcon.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.commons.Tools;

import net.cyan.crud.view.components.CButton;

/**
 * 列表和对话框中常用的按钮，动作是页面脚本中同名的函数
 */
public final class Buttons
{
    /**
     * The class only offers static factories and is never instantiated.
     */
    private Buttons()
    {
    }

    /**
     * 公共图标的地址
     */
    public static String getIcon(String name)
    {
        return Tools.getCommonIcon(name);
    }

    public static CButton getButton(String text, String action)
    {
        return new CButton(text, action);
    }

    public static CButton getButton(String text, String action, String icon)
    {
        return new CButton(text, action).setIcon(getIcon(icon));
    }

    public static CButton query()
    {
        return getButton("查询", "query()", "query");
    }

    public static CButton add()
    {
        return getButton("新增", "add()", "add");
    }

    public static CButton duplicate()
    {
        return getButton("复制", "duplicate()", "duplicate");
    }

    public static CButton delete()
    {
        // The delete button calls deleteAll(), not delete().
        return getButton("删除", "deleteAll()", "delete");
    }

    public static CButton export(String format)
    {
        // The format is placed into the call as a quoted string. For example, export("xls") gives
        // exp('xls').
        return getButton("导出", "exp('" + format + "')", "exp");
    }

    public static CButton imp()
    {
        return getButton("导入", "imp()", "imp");
    }

    public static CButton sort()
    {
        return getButton("排序", "showSortList()", "sort");
    }

    /**
     * 按类型排序，如表单的页面、分组、控件分别排序
     */
    public static CButton sort(String type, String text)
    {
        return getButton(text, "showSortList('" + type + "')", "sort");
    }

    public static CButton up()
    {
        return getButton("上移", "up()", "up");
    }

    public static CButton down()
    {
        return getButton("下移", "down()", "down");
    }

    public static CButton stat()
    {
        return getButton("统计", "stat()", "stat");
    }

    public static CButton save()
    {
        return getButton("保存", "save()", "save");
    }

    public static CButton ok()
    {
        // The ok and cancel buttons carry no icon.
        return new CButton("确定", "ok()");
    }

    public static CButton cancel()
    {
        return new CButton("取消", "cancel()");
    }

    public static CButton close()
    {
        return getButton("关闭", "closeWindow()", "close");
    }

    /**
     * 行上的编辑按钮，用指定的forward打开记录
     */
    public static CButton edit(String forward, String text)
    {
        // The action string comes from Actions.show for the given forward.
        return new CButton(text, Actions.show(forward));
    }

    public static CButton edit()
    {
        // This uses an empty forward and the label 编辑.
        return edit("", "编辑");
    }
}
