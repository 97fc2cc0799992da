/*
 * Wraps a platform Menu as a node of a display tree. The leaf flag is fixed at construction, while
 * the id, name and text are read from the menu on each call.
 */
package com.jalderia.oa.manual.crud;

import com.jalderia.platform.menu.Menu;

/**
 * 宣传页显示树的节点：一个菜单，以及它是否没有下级菜单
 */
public class MenuInfo
{
    private final Menu menu;

    private final boolean leaf;

    public MenuInfo(Menu menu, boolean leaf)
    {
        this.menu = menu;
        this.leaf = leaf;
    }

    public Menu getMenu()
    {
        return menu;
    }

    /**
     * 菜单ID
     */
    public String getId()
    {
        return menu.getMenuId();
    }

    /**
     * 菜单标题
     */
    public String getName()
    {
        return menu.getMenuTitle();
    }

    public boolean isLeaf()
    {
        return leaf;
    }

    @Override
    public String toString()
    {
        // The tree shows the menu title as the node text, so a menu with no title gives null here.
        return getName();
    }
}
