/*
 * Schedules the batch completion scan by asking the job service for one node job per configured
 * database node, or for a single job with a null node name when no nodes are configured.
 */
package com.jalderia.ods.batchreceive.job;

import com.jalderia.ods.batchend.BatchEndConfig;

import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * <p/>
 * 定时处理批量办结记录的主任务
 */
public class BatchReceiveJob implements Runnable
{

    @Inject
    private Provider<BatchReceiveJobService> jobService;

    @Inject
    private Provider<BatchEndConfig> config;


    public void run()
    {
        List<String> dbNames = config.get().getDbNames();
        if (CollectionUtils.isEmpty(dbNames))
        {
            //未配置远程数据库节点，为本地环境
            jobService.get().newJob(60000l, null);
        } else
        {
            //配置了远程数据库节点，分节点处理
            for (String dbName : dbNames)
            {
                // newJob sleeps 60000 ms while holding the service's class-wide lock, so with
                // three nodes this loop blocks for about three minutes before run returns.
                jobService.get().newJob(60000l, dbName);
            }
        }
    }
}
