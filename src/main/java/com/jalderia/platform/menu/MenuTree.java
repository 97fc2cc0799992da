/*
 * Immutable pair of a group id and its first-level items, as built by MenuContainer.getMenuTree;
 * the list is kept as given.
 */
package com.jalderia.platform.menu;

import java.util.List;

/**
 * 一组菜单构成的树，menus为第一级菜单
 *
 */
public class MenuTree
{
    private final String group;

    private final List<MenuItem> menus;

    public MenuTree(String group, List<MenuItem> menus)
    {
        this.group = group;
        this.menus = menus;
    }

    public String getGroup()
    {
        return group;
    }

    public List<MenuItem> getMenus()
    {
        return menus;
    }
}
