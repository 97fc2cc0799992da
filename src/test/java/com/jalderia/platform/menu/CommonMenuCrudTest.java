package com.jalderia.platform.menu;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The personal common menus page: the user saves an ordered set of menus and sees them listed.
 */
public class CommonMenuCrudTest
{
    @Test
    public void savedMenusReplaceTheSetAndAreListed() throws Exception
    {
        AppServer.url("/");
        MenuDao menuDao = Tools.getBean(MenuDao.class);
        for (String id : new String[]{"cmA", "cmB"})
        {
            Menu menu = new Menu();
            menu.setMenuId(id);
            menu.setMenuTitle("常用菜单" + id);
            menu.setOrderId(1);
            menuDao.add(menu);
        }
        AppServer.Client admin = AppServer.admin();

        admin.post("/commonmenu/saveMenus", "param", "[{\"menuId\":\"cmA\",\"orderId\":1}]");
        assertEquals(200, admin.getStatus());
        admin.post("/commonmenu/saveMenus", "param",
                "[{\"menuId\":\"cmB\",\"orderId\":1},{\"menuId\":\"cmA\",\"orderId\":2}]");

        List<CommonMenu> saved = Tools.getBean(CommonMenuDao.class).getCommonMenuByUserId(1);
        assertEquals(2, saved.size());
        String list = admin.get("/commonmenu");
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.indexOf("常用菜单cmB") >= 0 && list.indexOf("常用菜单cmB") < list.indexOf("常用菜单cmA"));
    }

    @Test
    public void editPageOffersTheMenusMadeOnTheMenuPage() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/com/jalderia/platform/menu/MenuCrud";
        admin.get(url + "?group=tplat3");
        admin.post(url + "/save?group=tplat3", "new$", "true", "entity.menuTitle", "常用tplat3",
                "entity.url", "/commonmenu");
        assertEquals(200, admin.getStatus());
        Menu menu = Tools.getBean(MenuDao.class).getChildMenus("tplat3").get(0);

        String edit = admin.get("/commonmenu/edit");
        assertTrue(edit, edit.contains("name=\"menuTree\" value=\"" + menu.getMenuId() + "\"> 常用tplat3"));
    }
}
