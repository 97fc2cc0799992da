// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

import net.cyan.weixin.WeiXinException;

/**
 * Menu API of the WeChat server.
 */
public interface MenuApi
{
    /**
     * Replaces the account's menu.
     *
     * @param menu the new menu
     * @throws WeiXinException when the server answers an error
     */
    void create(Menu menu) throws WeiXinException;

    /**
     * Gets the account's menus.
     *
     * @return the menus
     * @throws WeiXinException when the server answers an error
     */
    Menus get() throws WeiXinException;

    /**
     * Deletes the account's menu.
     *
     * @throws WeiXinException when the server answers an error
     */
    void delete() throws WeiXinException;
}
