/*
 * How a menu opens: inside a tab page or full screen.
 */
package com.jalderia.platform.menu;

public enum OpenType
{
    /**
     * 在tabPage中打开
     */
    TAB,

    /**
     * 全屏打开，由页面自己关闭
     */
    PAGE
}
