/*
 * Rebuilds step query rows for document flow instances in ascending id order, 200 at a time,
 * calling OdSystemFlowDao.refreshStepQ for each one. The last id done is kept per configName in a
 * static map, in memory only, so a later refresh with the same name resumes after it.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.nest.annotation.Inject;

/**
 * 重建公文流程步骤的查询表：按实例ID的范围分批处理，记住每个配置名处理到的实例
 */
public class RefreshStepQService
{
    private static final int BATCH = 200;

    /**
     * The last instance id done, by config name, so a new run of the same range goes on from
     * there.
     */
    private static final Map<String, Long> PROGRESS = new ConcurrentHashMap<String, Long>();

    @Inject
    private OdFlowDao dao;

    private String configName = "lastRefreshStepQInstanceId";

    private Long minInstanceId;

    private Long maxInstanceId;

    public String getConfigName()
    {
        return configName;
    }

    public void setConfigName(String configName)
    {
        this.configName = configName;
    }

    public Long getMinInstanceId()
    {
        return minInstanceId;
    }

    public void setMinInstanceId(Long minInstanceId)
    {
        this.minInstanceId = minInstanceId;
    }

    public Long getMaxInstanceId()
    {
        return maxInstanceId;
    }

    public void setMaxInstanceId(Long maxInstanceId)
    {
        this.maxInstanceId = maxInstanceId;
    }

    /**
     * Refreshes the instances above the min (exclusive) up to the max (inclusive), batch by
     * batch.
     */
    public void refresh() throws Exception
    {
        OdSystemFlowDao systemFlowDao = OdSystemFlowDao.getInstance();
        Long last = PROGRESS.get(configName);
        // Stored progress below the min is ignored. Example: with min 1000, stored 1500 resumes
        // after 1500 and stored 800 restarts after 1000; with no min and no progress the run
        // starts from Long.MIN_VALUE.
        if (last == null || (minInstanceId != null && last < minInstanceId))
            last = minInstanceId == null ? Long.MIN_VALUE : minInstanceId;

        while (true)
        {
            List<Long> ids;
            if (maxInstanceId == null)
            {
                ids = dao.oqlQuery("select i.instanceId from OdFlowInstance i where i.instanceId>:1 " +
                        "order by i.instanceId limit " + BATCH, last);
            }
            else
            {
                ids = dao.oqlQuery("select i.instanceId from OdFlowInstance i where i.instanceId>:1 and " +
                        "i.instanceId<=:2 order by i.instanceId limit " + BATCH, last, maxInstanceId);
            }

            for (Long id : ids)
            {
                systemFlowDao.refreshStepQ(id);
                last = id;
            }

            // Saved only after a whole batch, so if refreshStepQ throws, the next run redoes that
            // batch from its start.
            PROGRESS.put(configName, last);
            // A short batch ends the run, so a last batch of exactly 200 costs one more, empty
            // query. When stored progress is already past the max, the first query returns nothing
            // and the run stops at once.
            if (ids.size() < BATCH)
                break;
        }

        Tools.log("refresh stepq done:" + configName + ",last:" + last);
    }
}
