/*
 * Data access for logs built on GeneralDao; log gives an operation log the current time when it
 * has none, then stores it with add.
 */
package com.jalderia.platform.log;

import java.util.Date;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * 日志的数据访问
 *
 */
public abstract class LogDao extends GeneralDao
{
    public LogDao()
    {
    }

    /**
     * 保存一条操作日志，没有记录时间时以当前时间为操作时间
     *
     * @param log 操作日志
     * @throws Exception 保存时的异常
     */
    public void log(OperationLog log) throws Exception
    {
        if (log.getLogTime() == null)
            log.setLogTime(new Date());

        add(log);
    }
}
