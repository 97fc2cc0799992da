/*
 * Menus are added straight through MenuDao, then a user's common menus are saved by posting a JSON
 * array of menuId and orderId pairs to /commonmenu/saveMenus. The tests then read the stored set,
 * the list order with and without a title sort, and the edit page. A second save replaces the
 * whole set instead of adding to it, so two saves of one and two menus leave two rows.
 */
package com.jalderia.platform.menu;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganData;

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
        // Both menus get the same own orderId 1, so any order in the list must come from the
        // common menu orderId.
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
        // This set holds cmA again with orderId 2; the expected count of 2 shows the earlier row
        // was replaced, not kept beside it.
        admin.post("/commonmenu/saveMenus", "param",
                "[{\"menuId\":\"cmB\",\"orderId\":1},{\"menuId\":\"cmA\",\"orderId\":2}]");

        List<CommonMenu> saved = Tools.getBean(CommonMenuDao.class).getCommonMenuByUserId(1);
        assertEquals(2, saved.size());
        String list = admin.get("/commonmenu");
        assertEquals(200, admin.getStatus());
        // cmB has orderId 1 and cmA orderId 2, so cmB must come first; the >= 0 check stops a
        // missing title, with index -1, from passing.
        assertTrue(list, list.indexOf("常用菜单cmB") >= 0 && list.indexOf("常用菜单cmB") < list.indexOf("常用菜单cmA"));
    }

    @Test
    public void aClickOnTheTitleHeaderOrdersTheMenusByTitleBothWays() throws Exception
    {
        AppServer.url("/");
        MenuDao menuDao = Tools.getBean(MenuDao.class);
        // Menus are added in the order B, C, A, so neither the adding order nor the title order
        // matches the saved order used below.
        for (String id : new String[]{"cmoB", "cmoC", "cmoA"})
        {
            Menu menu = new Menu();
            menu.setMenuId(id);
            menu.setMenuTitle("排序菜单" + id);
            menu.setOrderId(1);
            menuDao.add(menu);
        }
        // A newly added department administrator holds the saved set, not the shared admin.
        AppServer.Client user = OrganData.administrator("常用菜单用户", "", 1);
        user.post("/commonmenu/saveMenus", "param",
                "[{\"menuId\":\"cmoB\",\"orderId\":1},{\"menuId\":\"cmoC\",\"orderId\":2},"
                        + "{\"menuId\":\"cmoA\",\"orderId\":3}]");

        // the menu's own ORDERID column is no longer taken for the list's
        String[][] orders = {{"", "B", "C", "A"}, {"?orderBy.name=menu.menuTitle&orderBy.type=asc", "A", "B", "C"},
                {"?orderBy.name=menu.menuTitle&orderBy.type=desc", "C", "B", "A"}};
        // Each row is a query string and the three letters in their expected order: no sort
        // follows the saved orderId, giving B, C, A; a title sort gives A, B, C ascending and C,
        // B, A descending.
        for (String[] order : orders)
        {
            String list = user.get("/commonmenu/showList" + order[0]);
            int first = list.indexOf("排序菜单cmo" + order[1]), second = list.indexOf("排序菜单cmo" + order[2]);
            assertTrue(list, first >= 0 && first < second && second < list.indexOf("排序菜单cmo" + order[3]));
        }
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
        // The menu just saved is taken as the first child of group tplat3, to learn its generated
        // id.
        Menu menu = Tools.getBean(MenuDao.class).getChildMenus("tplat3").get(0);

        String edit = admin.get("/commonmenu/edit");
        // The edit page must show the menu as a menuTree checkbox whose value is the menu id,
        // followed by the title.
        assertTrue(edit, edit.contains("name=\"menuTree\" value=\"" + menu.getMenuId() + "\"> 常用tplat3"));
    }
}
