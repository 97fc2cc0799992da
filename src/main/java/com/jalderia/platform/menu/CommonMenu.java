/*
 * Persistent record of one menu a user keeps as a common menu, stored in table PFCOMMONMENU under
 * a generated key. It ties a user id to a menu id and a position. The menu field is a to-one
 * relation resolved through the MENUID column and is never serialized, so clients see only menuId.
 */
package com.jalderia.platform.menu;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户的常用菜单
 *
 */
@Entity(table = "PFCOMMONMENU", keys = "commonMenuId")
public class CommonMenu
{
    @Generatable
    private Integer commonMenuId;

    /**
     * Indexed because a user's common menus are looked up by this id.
     */
    @Index
    private Integer userId;

    @ColumnDescription(type = "varchar(50)")
    private String menuId;

    /**
     * Loaded through the MENUID column rather than stored on its own, and left out of serialized
     * output.
     */
    @NotSerialized
    @ToOne("MENUID")
    private Menu menu;

    private Integer orderId;

    public Integer getCommonMenuId()
    {
        return commonMenuId;
    }

    public void setCommonMenuId(Integer commonMenuId)
    {
        this.commonMenuId = commonMenuId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public Menu getMenu()
    {
        return menu;
    }

    public void setMenu(Menu menu)
    {
        this.menu = menu;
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
