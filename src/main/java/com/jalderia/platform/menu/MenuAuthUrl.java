/*
 * Persistent pair of a URL and an optional HTTP method granted by one MenuAuth. It is stored in
 * table PFMENUAUTHURL and linked to its auth by authId.
 */
package com.jalderia.platform.menu;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 一项菜单权限能访问的地址和http方法
 *
 */
@Entity(table = "PFMENUAUTHURL", keys = "urlId")
public class MenuAuthUrl
{
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String urlId;

    /**
     * Indexed join column, matched by MenuAuth's one-to-many relation and by
     * MenuDao.getAuthsByUrl.
     */
    @Index
    @ColumnDescription(type = "varchar(32)")
    private String authId;

    /**
     * MenuDao.getAuthsByUrl compares this with plain equality, so a request URL must match it
     * exactly to grant the auth.
     */
    @ColumnDescription(type = "varchar(1000)")
    private String url;

    /**
     * http方法，为空时不限
     */
    private HttpMethod method;

    public String getUrlId()
    {
        return urlId;
    }

    public void setUrlId(String urlId)
    {
        this.urlId = urlId;
    }

    public String getAuthId()
    {
        return authId;
    }

    public void setAuthId(String authId)
    {
        this.authId = authId;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public HttpMethod getMethod()
    {
        return method;
    }

    public void setMethod(HttpMethod method)
    {
        this.method = method;
    }
}
