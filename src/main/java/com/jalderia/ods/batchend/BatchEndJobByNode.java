/*
 * Runs one polling pass for one database. If there is no running log, it schedules the next pass
 * after wait. Otherwise it executes the log and logs the count, or marks the log ERROR on any
 * exception, then schedules the next pass after next. Every pass ends by scheduling a new job, so
 * passes chain through BatchEndJobService.newJob.
 */
package com.jalderia.ods.batchend;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class BatchEndJobByNode implements Runnable
{
    @Inject
    private Provider<BatchEndJobService> jobService;

    /**
     * Delays in milliseconds: 5 seconds after work was done, 60 seconds when idle.
     */
    private static final long next = 5 * 1000l;
    private static final long wait = 60 * 1000l;

    private String dbName;

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    //执行批量办结命令
    public void run()
    {
        BatchEndLog log = jobService.get().getRunningLog(dbName);

        if (log == null)
        {
            jobService.get().newJob(wait,dbName);
        } else
        {
            Tools.log(dbName+"节点，执行当前log记录任务，logId：" + log.getLogId());
            try
            {
                int result = jobService.get().execute(log, dbName);
                Tools.log(dbName+"节点，办结成功，记录数：" + result);
            }catch (Exception e)
            {
                Tools.log(dbName+"节点，批量办结失败，logId：" + log.getLogId(),e);
                jobService.get().saveErrorLog(log, dbName);
            }
            jobService.get().newJob(next,dbName);
        }
    }
}
