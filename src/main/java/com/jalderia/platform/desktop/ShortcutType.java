/*
 * Enum of the two shortcut kinds, menu and action, with no behavior.
 */
package com.jalderia.platform.desktop;

public enum ShortcutType
{
    /**
     * 菜单
     */
    menu,

    /**
     * 动作
     */
    action
}
