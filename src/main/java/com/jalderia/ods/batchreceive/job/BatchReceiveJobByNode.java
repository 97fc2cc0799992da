/*
 * Processes the running log record of one database node and then reschedules itself through the
 * job service, so each node forms its own repeating loop. With no running log, the next run
 * follows after 60000 ms. Otherwise the log is executed, a failure marks it as an error, and the
 * next run follows after 5000 ms.
 */
package com.jalderia.ods.batchreceive.job;

import com.jalderia.ods.batchreceive.entity.BatchReceiveLog;
import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * <p/>
 * 单一远程库节点处理本地记录的job，处理完成后再次添加job
 */
public class BatchReceiveJobByNode implements Runnable
{

    @Inject
    private Provider<BatchReceiveJobService> jobService;

    /**
     * 下次执行时间
     */
    private static final long next = 5000l;

    /**
     * 等待时间
     */
    private static final long wait = 60000l;

    /**
     * This must be set before run. A null value is passed through to every service call.
     */
    private String dbName;


    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    public void run()
    {
        BatchReceiveLog log = jobService.get().getRunningLog(dbName);
        if (log == null)
        {
            // getRunningLog also returns null when the lookup throws, so a lookup failure waits
            // the longer interval as well.
            jobService.get().newJob(wait, dbName);
        } else
        {
            try
            {
                int result = jobService.get().execute(log, dbName);
                Tools.log(dbName + "\u8282\u70b9\uff0c\u529e\u7ed3\u6210\u529f\uff0c\u8bb0\u5f55\u6570\uff1a" + result);
            } catch (Exception e)
            {
                Tools.log(dbName + "\u8282\u70b9\uff0c\u6279\u91cf\u529e\u7ed3\u5931\u8d25\uff0clogId\uff1a" + log.getLogId(), e);
                jobService.get().saveErrorLog(log, dbName);
            }
            // This is reached after both success and a caught failure, so an exception never ends
            // the node's loop.
            jobService.get().newJob(next, dbName);
        }
    }


}
