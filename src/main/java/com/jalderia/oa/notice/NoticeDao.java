package com.jalderia.oa.notice;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 通知公告的数据访问
 */
public abstract class NoticeDao extends GeneralDao
{
    /**
     * 按类型id取公告类型，不存在时为null
     */
    @LoadByKey
    public abstract NoticeType getNoticeType(Integer typeId) throws Exception;
}
