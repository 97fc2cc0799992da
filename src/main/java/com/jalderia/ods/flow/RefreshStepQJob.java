/*
 * Runnable job that copies its instance id range and optional config name onto a
 * RefreshStepQService and runs its refresh, logging the start and any failure.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class RefreshStepQJob implements Runnable
{
    /**
     * Static and injected, so every job shares one provider and the service is fetched from it on
     * each run.
     */
    @Inject
    private static Provider<RefreshStepQService> serviceProvider;

    private String configName;

    /**
     * Left null by RefreshStepQJob1 for its first segment.
     */
    private Long minInstanceId;

    /**
     * Left null by RefreshStepQJob1 for the segment that passes its lastStart.
     */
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

    public void run()
    {
        try
        {
            Tools.log("start refresh stepq:" + configName + ",min:" + minInstanceId + ",max:" + maxInstanceId);
            RefreshStepQService service = serviceProvider.get();
            service.setMinInstanceId(minInstanceId);
            service.setMaxInstanceId(maxInstanceId);
            // A null name leaves whatever config name the service already holds.
            if(configName != null)
                service.setConfigName(configName);
            service.refresh();
        }
        catch(Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
