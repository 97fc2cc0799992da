/*
 * Starts polling with one BatchEndJobByNode per configured database name, or a single one with a
 * null name when none are configured. Each newJob call first sleeps 60 seconds, so run takes at
 * least three minutes for three names.
 */
package com.jalderia.ods.batchend;

import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class BatchEndJob implements Runnable
{
    @Inject
    private Provider<BatchEndJobService> jobService;

    @Inject
    private Provider<BatchEndConfig> config;

    public void run()
    {
        List<String> dbNames = config.get().getDbNames();
        if(CollectionUtils.isEmpty(dbNames))
        {
            jobService.get().newJob(60 * 1000l,null);
        } else
        {
            for(String dbName : dbNames)
            {
                jobService.get().newJob(60 * 1000l,dbName);
            }
        }
    }
}
