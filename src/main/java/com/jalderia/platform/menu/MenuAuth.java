/*
 * Persistent permission under one menu, stored in table PFMENUAUTH. It names an action such as
 * modify and holds the URLs it grants through a one-to-many relation keyed by AUTHID. Equality and
 * hashing use only authId, which lets Menu.getMenuAuths drop an auth returned by two queries.
 */
package com.jalderia.platform.menu;

import java.util.List;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 菜单下的一项权限，权限包含能访问的地址
 *
 */
@Entity(table = "PFMENUAUTH", keys = "authId")
public class MenuAuth
{
    /**
     * A 32-character key that is the sole basis of equals and hashCode.
     */
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String authId;

    @Index
    @ColumnDescription(type = "varchar(50)")
    private String menuId;

    /**
     * 权限名，如modify、delete
     */
    @ColumnDescription(type = "varchar(50)")
    private String auth;

    @ColumnDescription(type = "varchar(250)")
    private String authName;

    /**
     * The MenuAuthUrl rows whose authId matches this auth's id.
     */
    @OneToMany("AUTHID")
    private List<MenuAuthUrl> authUrls;

    public String getAuthId()
    {
        return authId;
    }

    public void setAuthId(String authId)
    {
        this.authId = authId;
    }

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public String getAuth()
    {
        return auth;
    }

    public void setAuth(String auth)
    {
        this.auth = auth;
    }

    public String getAuthName()
    {
        return authName;
    }

    public void setAuthName(String authName)
    {
        this.authName = authName;
    }

    public List<MenuAuthUrl> getAuthUrls()
    {
        return authUrls;
    }

    public void setAuthUrls(List<MenuAuthUrl> authUrls)
    {
        this.authUrls = authUrls;
    }

    @Override
    public boolean equals(Object o)
    {
        // An instance with a null authId equals only itself, even though hashCode gives 0 for
        // every such instance.
        return this == o || o instanceof MenuAuth && authId != null && authId.equals(((MenuAuth) o).authId);
    }

    @Override
    public int hashCode()
    {
        return authId == null ? 0 : authId.hashCode();
    }
}
