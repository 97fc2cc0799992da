// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A button of a public account's menu; the subclasses are its kinds. A button read from the WeChat server
 * is of the kind its fields tell.
 */
public abstract class Button
{
    private String name;

    protected Button(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The button of a menu as WeChat gives it: with sub_button a sub menu, with appid a mini program,
     * else a link.
     */
    public static Button valueOf(Map<?, ?> map)
    {
        String name = (String) map.get("name");
        if (map.get("sub_button") instanceof List)
        {
            List<Button> buttons = new ArrayList<Button>();
            for (Object item : (List<?>) map.get("sub_button"))
                buttons.add(valueOf((Map<?, ?>) item));
            return new SubMenuButton(name, buttons);
        }
        if (map.get("appid") != null)
            return new MiniProgramButton(name, (String) map.get("url"), (String) map.get("appid"),
                    (String) map.get("pagepath"));
        return new ViewButton(name, (String) map.get("url"));
    }
}
