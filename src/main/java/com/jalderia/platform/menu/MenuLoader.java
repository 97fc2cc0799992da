/*
 * Contract for loading menu items from an item, optionally under a prefix, and listing auths.
 */
package com.jalderia.platform.menu;

import java.util.List;

public interface MenuLoader
{
    public List<MenuItem> load(MenuItem menuItem) throws Exception;

    public MenuItem load(MenuItem menuItem, String prefix) throws Exception;

    public List<MenuAuth> getAuths() throws Exception;
}
