// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

import java.util.List;

/**
 * A public account's menu: its top-level buttons.
 */
public class Menu
{
    private List<Button> button;

    public Menu()
    {
    }

    public Menu(List<Button> button)
    {
        this.button = button;
    }

    public List<Button> getButton()
    {
        return button;
    }

    public void setButton(List<Button> button)
    {
        this.button = button;
    }
}
