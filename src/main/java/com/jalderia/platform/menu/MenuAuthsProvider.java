/*
 * Supplies the permission entries that belong to a menu URL.
 */
package com.jalderia.platform.menu;

import java.util.List;

public interface MenuAuthsProvider
{
    public List<MenuAuth> getAuths(String url) throws Exception;
}
