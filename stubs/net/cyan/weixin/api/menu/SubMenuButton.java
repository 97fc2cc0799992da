// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

import java.util.List;

/**
 * A menu button that opens a sub menu of buttons.
 */
public class SubMenuButton extends Button
{
    private List<Button> sub_button;

    public SubMenuButton(String name, List<Button> sub_button)
    {
        super(name);
        this.sub_button = sub_button;
    }

    public List<Button> getSub_button()
    {
        return sub_button;
    }

    public void setSub_button(List<Button> sub_button)
    {
        this.sub_button = sub_button;
    }
}
