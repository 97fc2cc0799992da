/*
 * Persistent menu node in table PFMENU. Nodes form a tree through parentMenuId, and the menu id
 * doubles as the permission id for reaching the menu. Besides title, url, order, owning app and
 * open type, a menu carries valid and hidden flags, which default to true and false. The static
 * getMenuAuths merges two MenuDao queries into the permissions that can reach a URL.
 */
package com.jalderia.platform.menu;

import com.jalderia.platform.commons.Tools;

import java.util.List;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 菜单：菜单通过父菜单id连成树，菜单的id同时作为访问菜单的权限id
 *
 */
@Entity(table = "PFMENU", keys = "menuId")
public class Menu
{
    /**
     * Generated when absent, but MenuCrud.getRoot assigns the group name as a root's id, so ids
     * are not always generated values.
     */
    @Generatable
    @ColumnDescription(type = "varchar(50)")
    private String menuId;

    /**
     * Indexed because children are queried by this column; a null value marks a top-level menu for
     * MenuDao.getTopMenus.
     */
    @Index
    @ColumnDescription(type = "varchar(50)")
    private String parentMenuId;

    @ColumnDescription(type = "varchar(250)")
    private String menuTitle;

    @ColumnDescription(type = "varchar(1000)")
    private String url;

    /**
     * Sort key for siblings in both the child and the top-level menu queries.
     */
    private Integer orderId;

    /**
     * 所属的应用
     */
    @ColumnDescription(type = "varchar(50)")
    private String appId;

    /**
     * 是否有效，无效的菜单不显示
     */
    private Boolean valid = Boolean.TRUE;

    /**
     * 隐藏的菜单不在菜单树上显示，但仍能授权
     */
    private Boolean hidden = Boolean.FALSE;

    private OpenType openType;

    public Menu()
    {
    }

    /**
     * 获得能访问一个地址的菜单权限：地址为菜单地址的菜单的权限，以及包含这个地址的权限
     *
     * @param url 访问的地址
     * @return 菜单的权限列表
     * @throws Exception 读取权限时的错误
     */
    public static List<MenuAuth> getMenuAuths(String url) throws Exception
    {
        // Fetched through Tools.getBean because a static method cannot use an injected field.
        MenuDao dao = Tools.getBean(MenuDao.class);

        // Starts from the auths whose own URL rows equal the address, then appends the auths of
        // menus whose url equals it. contains relies on MenuAuth.equals, so an auth found by both
        // queries appears once. Example: auth A matched by both queries and B by the second only
        // gives [A, B].
        List<MenuAuth> auths = dao.getAuthsByUrl(url);
        for (MenuAuth auth : dao.getAuthsOfMenuUrl(url))
        {
            if (!auths.contains(auth))
                auths.add(auth);
        }

        return auths;
    }

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public String getParentMenuId()
    {
        return parentMenuId;
    }

    public void setParentMenuId(String parentMenuId)
    {
        this.parentMenuId = parentMenuId;
    }

    public String getMenuTitle()
    {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle)
    {
        this.menuTitle = menuTitle;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public Boolean getValid()
    {
        return valid;
    }

    public void setValid(Boolean valid)
    {
        this.valid = valid;
    }

    public Boolean getHidden()
    {
        return hidden;
    }

    public void setHidden(Boolean hidden)
    {
        this.hidden = hidden;
    }

    public OpenType getOpenType()
    {
        return openType;
    }

    public void setOpenType(OpenType openType)
    {
        this.openType = openType;
    }

    @Override
    public String toString()
    {
        // Uses the title as the display text.
        return menuTitle;
    }
}
