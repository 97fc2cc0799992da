/*
 * Handles the address a WeChat menu button links to. It logs the user in with the code parameter,
 * then redirects to the menu's own url, or to a not-bound or no-access page.
 */
package com.jalderia.weixin.menu;

import com.jalderia.platform.menu.MenuContainer;
import com.jalderia.platform.menu.MenuItem;
import com.jalderia.weixin.WeiXinPage;

import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 微信菜单服务类。直接访问菜单按钮的地址是菜单对应的地址，需要微信登录验证，如果未登录，会转到提示未登录的页面
 *
 */
@Service
public class WeiXinMenuPage extends WeiXinPage
{
    @Inject
    private MenuContainer menuContainer;

    @Service(url = "/weixin/menu/{menuId}")
    @Redirect
    public String showMenu(String menuId, String code) throws Exception
    {
        login(code);

        // Checks run in order: not logged in, then no access to menuId, then unknown menu.
        if (userOnlineInfo == null)
            return "/weixin/onbind.html";      //用户没有登录

        if (!userOnlineInfo.isAccessable(menuId))
            return "/weixin/noauth.html";      //没有权限

        MenuItem menu = menuContainer.getMenu(menuId);
        if (menu == null)
            return "/weixin/noauth.html";      //没有找到相应的菜单

        return menu.getUrl();
    }
}
