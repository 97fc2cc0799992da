/*
 * Builds read-only menu trees from MenuDao. getMenuTree starts at a group id, which is a root
 * menu's id, and getMenu starts at one menu. Both fill the children by recursing through
 * loadChildren, which runs one child query per node and keeps only valid menus.
 */
package com.jalderia.platform.menu;

import java.util.ArrayList;
import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 * 菜单的容器：按分组取菜单树，按id取菜单。分组即根菜单的id
 *
 */
public class MenuContainer
{
    @Inject
    private MenuDao menuDao;

    public MenuContainer()
    {
    }

    /**
     * 一个分组下的菜单树，只包含有效的菜单
     *
     * @param group 分组，即根菜单的id
     * @return 菜单树
     * @throws Exception 读取菜单时的错误
     */
    public MenuTree getMenuTree(String group) throws Exception
    {
        return new MenuTree(group, loadChildren(group));
    }

    /**
     * Depth-first; a leaf gets an empty list, never null, because the list is built from the query
     * result.
     */
    private List<MenuItem> loadChildren(String parentMenuId) throws Exception
    {
        List<Menu> menus = menuDao.getChildMenus(parentMenuId);
        List<MenuItem> items = new ArrayList<MenuItem>(menus.size());
        for (Menu menu : menus)
        {
            MenuItem item = new MenuItem(menu);
            item.setChildren(loadChildren(menu.getMenuId()));
            items.add(item);
        }

        return items;
    }

    /**
     * 按id取菜单，不存在或者无效时返回null
     *
     * @param menuId 菜单id
     * @return 菜单项，带子菜单
     * @throws Exception 读取菜单时的错误
     */
    public MenuItem getMenu(String menuId) throws Exception
    {
        Menu menu = menuDao.getMenu(menuId);
        // A missing menu and a menu whose valid flag is false both give null; a null flag counts
        // as valid.
        if (menu == null || Boolean.FALSE.equals(menu.getValid()))
            return null;

        MenuItem item = new MenuItem(menu);
        item.setChildren(loadChildren(menuId));

        return item;
    }
}
