/*
 * Data access for WeiXin message records. getMessage loads one record by its key.
 */
package com.jalderia.weixin.message;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 微信消息dao
 */
public abstract class WinXinMessageDao extends GeneralDao
{
    @LoadByKey
    public abstract WeiXinMessage getMessage(Long id) throws Exception;
}
