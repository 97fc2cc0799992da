/*
 * Lightweight menu node for rendering. It copies a Menu's id, title and url and holds a child list
 * that MenuContainer fills recursively. The static getMenuId reads the current menu id from a
 * request parameter.
 */
package com.jalderia.platform.menu;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 菜单树上的一个菜单项：id、标题、地址和子菜单
 *
 */
public class MenuItem
{
    /**
     * 请求中传递当前菜单id的参数名
     */
    public static final String MENUID_PARAMETER = "menuId$";

    private String menuId;

    private String title;

    private String url;

    /**
     * Starts empty, so a node built without setChildren is a leaf rather than null.
     */
    private List<MenuItem> children = new ArrayList<MenuItem>();

    public MenuItem()
    {
    }

    public MenuItem(Menu menu)
    {
        this.menuId = menu.getMenuId();
        this.title = menu.getMenuTitle();
        this.url = menu.getUrl();
    }

    /**
     * 请求所在的菜单的id
     *
     * @param request http请求
     * @return 菜单id，没有时为null
     */
    public static String getMenuId(HttpServletRequest request)
    {
        // A null request yields null instead of failing; under the servlet API, a request without
        // the parameter also yields null.
        return request == null ? null : request.getParameter(MENUID_PARAMETER);
    }

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public List<MenuItem> getChildren()
    {
        return children;
    }

    public void setChildren(List<MenuItem> children)
    {
        this.children = children;
    }
}
