/*
 * Menu editor that keeps the platform menu tree of one group in step with a WeChat official
 * account's custom menu. The name field selects which WeiXinApis and WeiXinConfig beans are used.
 * updateMenu converts the local tree through toButtons and toButton and replaces the remote menu.
 * fetchMenu walks the remote buttons and adds them as local menu records, and createTreeView adds
 * page buttons that call these two services.
 */
package com.jalderia.weixin.menu;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.PageTreeView;
import com.jalderia.platform.menu.MenuContainer;
import com.jalderia.platform.menu.MenuCrud;
import com.jalderia.platform.menu.MenuDao;
import com.jalderia.platform.menu.MenuItem;
import com.jalderia.platform.menu.MenuTree;
import com.jalderia.weixin.DefaultWxApi;
import com.jalderia.weixin.WeiXinConfig;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.WeiXinApis;
import net.cyan.weixin.api.menu.Button;
import net.cyan.weixin.api.menu.Menu;
import net.cyan.weixin.api.menu.MenuApi;
import net.cyan.weixin.api.menu.Menus;
import net.cyan.weixin.api.menu.MiniProgramButton;
import net.cyan.weixin.api.menu.SubMenuButton;
import net.cyan.weixin.api.menu.ViewButton;

@Service(url = "/weixin/menucrud")
public class WeiXinMenuCrud extends MenuCrud
{
    @Inject
    private MenuContainer menuContainer;

    @Inject
    private MenuDao menuDao;

    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    private WeiXinApis weiXinApis;

    /**
     * Looks up the bean named by name once and caches it, so name must be set before the first
     * call.
     */
    protected WeiXinApis getWeiXinApis() throws Exception
    {
        if (weiXinApis == null)
            weiXinApis = Tools.getBean(WeiXinApis.class, name);

        return weiXinApis;
    }

    private WeiXinConfig config;

    protected WeiXinConfig getConfig() throws Exception
    {
        if (config == null)
            config = Tools.getBean(WeiXinConfig.class, name);

        return config;
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public void updateMenu() throws Exception
    {
        MenuApi menuApi = getWeiXinApis().createApi(MenuApi.class);
        // The remote menu is deleted before the new one is created from the current group's tree,
        // so if create fails the account is left without a menu.
        menuApi.delete();

        MenuTree menuTree = menuContainer.getMenuTree(getGroup());
        menuApi.create(new Menu(toButtons(menuTree.getMenus())));
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public void fetchMenu() throws Exception
    {
        MenuApi menuApi = getWeiXinApis().createApi(MenuApi.class);
        Menus menus = menuApi.get();

        List<Button> buttons = menus.getMenu().getButton();

        com.jalderia.platform.menu.Menu menu = menuDao.getMenu(getGroup());

        // A root record whose id equals the group is created when absent, so the fetched top-level
        // buttons have a parent.
        if(menu == null)
        {
            menu = new com.jalderia.platform.menu.Menu();

            menu.setMenuId(getGroup());
            menu.setMenuTitle("根目录");

            menuDao.add(menu);
        }

        fetchMenu(getGroup(), buttons);
    }

    /**
     * Adds one record per button under parentMenuId, with orderId counting from 1 in remote order.
     * It recurses into sub buttons, using the new record's id as their parent.
     */
    public void fetchMenu(String parentMenuId, List<Button> buttons) throws Exception
    {
        int size = buttons.size();

        for (int i = 0; i < size; i++)
        {
            Button button = buttons.get(i);

            com.jalderia.platform.menu.Menu menu = new com.jalderia.platform.menu.Menu();

            menu.setParentMenuId(parentMenuId);
            menu.setMenuTitle(button.getName());
            menu.setOrderId(i + 1);

            if (button instanceof ViewButton)
                menu.setUrl(((ViewButton) button).getUrl());
            else if (button instanceof MiniProgramButton)
            {
                String url = ((MiniProgramButton) button).getAppid();
                String pagepath = ((MiniProgramButton) button).getPagepath();

                // A mini-program button is stored as appid/pagepath, for example wx1 and pages/a
                // give wx1/pages/a; an empty pagepath, or one starting with /, leaves just the
                // appid.
                if(!StringUtils.isEmpty(pagepath) && !pagepath.startsWith("/"))
                    url = url + "/" + pagepath;

                menu.setUrl(url);
            }

            menuDao.add(menu);

            if (button instanceof SubMenuButton)
                fetchMenu(menu.getMenuId(), ((SubMenuButton) button).getSub_button());
        }
    }

    public List<Button> toButtons(List<MenuItem> menuItems) throws Exception
    {
        List<Button> buttons = new ArrayList<Button>(menuItems.size());
        for (MenuItem menuItem : menuItems)
        {
            buttons.add(toButton(menuItem));
        }

        return buttons;
    }

    /**
     * Leaf items become mini-program or link buttons, chosen from their url; items with children
     * become sub-menu buttons built recursively.
     */
    public Button toButton(MenuItem menuItem) throws Exception
    {
        List<MenuItem> children = menuItem.getChildren();
        if (children == null || children.size() == 0)
        {
            String url = menuItem.getUrl();

            // A url starting with wx is split at the first /: wx1/pages/a gives appid wx1 and page
            // path pages/a, while wx1 alone gives an empty page path.
            if(url.startsWith("wx"))
            {
                int p  = url.indexOf("/");
                String appId ;
                String pagePath;
                if(p > 0)
                {
                    appId = url.substring(0,p);
                    pagePath = url.substring(p+1);
                }
                else
                {
                    appId = url;
                    pagePath = "";
                }

                return new MiniProgramButton(menuItem.getTitle(), "", appId, pagePath);
            }
            else
            {
                // A url that is not http or https is wrapped by DefaultWxApi.getSnsApiBaseUrl
                // around a return address of /weixin/menu/{menuId} on this server, which
                // WeiXinMenuPage serves. This step reads the weiXinApis field, which updateMenu
                // has filled by calling getWeiXinApis first.
                if(!url.startsWith("http://") && !url.startsWith("https://"))
                    url = DefaultWxApi.getSnsApiBaseUrl(weiXinApis.getAppid(),
                            getConfig().getMyServer() + "/weixin/menu/" + menuItem.getMenuId());

                return new ViewButton(menuItem.getTitle(), url);
            }
        }
        else
            return new SubMenuButton(menuItem.getTitle(), toButtons(children));
    }

    protected Object createTreeView() throws Exception
    {
        Object view = super.createTreeView();
        // Only a PageTreeView gets the two sync buttons and the menu.js script; any other view is
        // returned unchanged.
        if(view instanceof PageTreeView)
        {
            ((PageTreeView)view).addButton("同步到公众号","updateMenu()");
            ((PageTreeView)view).addButton("从公众号同步","fetchMenu()");
            ((PageTreeView)view).importJs("/weixin/menu/menu.js");
        }

        return view;
    }
}
