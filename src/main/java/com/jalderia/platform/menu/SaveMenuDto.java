/*
 * Carrier of one submitted common-menu entry, holding the menu id and its position, the same
 * values CommonMenu stores.
 */
package com.jalderia.platform.menu;

/**
 * 保存常用菜单时提交的一项：菜单id和顺序
 *
 */
public class SaveMenuDto
{
    private String menuId;

    private Integer orderId;

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
