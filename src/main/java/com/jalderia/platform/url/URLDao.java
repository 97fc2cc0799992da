/*
 * Data access for stored addresses; getURL loads one URLBean by its primary key urlId.
 */
package com.jalderia.platform.url;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 保存的网址的数据访问
 *
 */
public abstract class URLDao extends GeneralDao
{
    public URLDao()
    {
    }

    @LoadByKey
    public abstract URLBean getURL(String urlId) throws Exception;
}
