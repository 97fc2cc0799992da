/*
 * Data access for switch jobs: loads one job by its key, and lists the jobs whose stored state
 * equals 2, which SwitchJobService.start launches again.
 */
package com.jalderia.distributed;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;

public abstract class SwitchDao extends DistributeBaseDao
{
    @LoadByKey
    public abstract SwitchJob getSwitchJob(Integer switchId) throws Exception;

    @OQL("select s from SwitchJob s where s.state=2")
    public abstract List<SwitchJob> getSwitchingJobs() throws Exception;
}
