// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

/**
 * The menus of a public account as the WeChat server answers them.
 */
public class Menus
{
    private Menu menu;

    public Menu getMenu()
    {
        return menu;
    }

    public void setMenu(Menu menu)
    {
        this.menu = menu;
    }
}
