/*
 * Persistent record of a stored address in PFURL, keyed by a generated string urlId of up to 32
 * characters, with the owning userId and the creation time alongside. The class only holds values
 * and makes no access check itself.
 */
package com.jalderia.platform.url;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 一个保存起来的网址，以短的id访问；有所属用户时只有这个用户能打开
 *
 */
@Entity(table = "PFURL", keys = "urlId")
public class URLBean
{
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String urlId;

    /**
     * Up to 2000 characters, per the column definition.
     */
    @ColumnDescription(type = "varchar(2000)")
    private String url;

    /**
     * 所属用户，为空时所有人都能打开
     */
    private Integer userId;

    private Date createTime;

    public URLBean()
    {
    }

    public String getUrlId()
    {
        return urlId;
    }

    public void setUrlId(String urlId)
    {
        this.urlId = urlId;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }
}
