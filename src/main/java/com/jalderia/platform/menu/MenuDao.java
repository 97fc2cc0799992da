/*
 * Data access for menus and their permissions. getMenu reads by key, and each abstract method's
 * query is given by its OQL annotation.
 */
package com.jalderia.platform.menu;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 菜单和菜单权限的数据访问
 *
 */
public abstract class MenuDao extends GeneralDao
{
    public MenuDao()
    {
    }

    public Menu getMenu(String menuId) throws Exception
    {
        return get(Menu.class, menuId);
    }

    /**
     * Both menu queries return only valid menus, sorted by orderId; top-level means that
     * parentMenuId is null.
     */
    @OQL("select m from Menu m where m.parentMenuId = :1 and m.valid = true order by m.orderId")
    public abstract List<Menu> getChildMenus(String parentMenuId) throws Exception;

    @OQL("select m from Menu m where m.parentMenuId is null and m.valid = true order by m.orderId")
    public abstract List<Menu> getTopMenus() throws Exception;

    /**
     * Distinct because one auth can own several URL rows with the same url.
     */
    @OQL("select distinct a from MenuAuth a, MenuAuthUrl u where u.authId = a.authId and u.url = :1")
    public abstract List<MenuAuth> getAuthsByUrl(String url) throws Exception;

    @OQL("select a from MenuAuth a, Menu m where a.menuId = m.menuId and m.url = :1")
    public abstract List<MenuAuth> getAuthsOfMenuUrl(String url) throws Exception;
}
