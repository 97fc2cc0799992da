/*
 * Shared base for the switch services: from a switch id it loads the SwitchJob through SwitchDao
 * and derives the DAO, database names, schema and sync struct the switch works with. The job, DAO
 * and struct are each cached in a field on first call and reused after that. Every getter starts
 * from getSwitchJob, so switchId must be set before any of them is called. A source node id of 0
 * marks the centre, which is read through switchDao itself; any other source is read through the
 * SynDao for that node's database.
 */
package com.jalderia.distributed;

import net.cyan.datasyn.SynchronizedContainer;
import net.cyan.datasyn.SynchronizedStruct;
import net.cyan.nest.annotation.Inject;

public class SwitchBaseService
{
    @Inject
    protected SwitchDao switchDao;

    @Inject
    protected NodeSynService synService;

    protected Integer switchId;

    protected SwitchJob switchJob;

    protected DistributeBaseDao synDao;

    protected SynchronizedStruct struct;

    public Integer getSwitchId()
    {
        return switchId;
    }

    public void setSwitchId(Integer switchId)
    {
        this.switchId = switchId;
    }

    public SwitchJob getSwitchJob() throws Exception
    {
        if (switchJob == null)
        {
            switchJob = switchDao.getSwitchJob(switchId);
        }

        return switchJob;
    }

    public DistributeBaseDao getSynDao() throws Exception
    {
        if (synDao == null)
        {
            SwitchJob job = getSwitchJob();
            if (job.getFromNodeId() == 0)
            {
                synDao = switchDao;
            }
            else
            {
                Node node = job.getFromNode();
                synDao = SynDao.getDao(node.getDbName());
            }
        }

        return synDao;
    }

    public String getSource() throws Exception
    {
        SwitchJob job = getSwitchJob();
        // The centre gives an empty name, so the record count link gets an empty dbName for it.
        if (job.getFromNodeId() == 0)
            return "";
        else
            return job.getFromNode().getDbName();
    }

    public String getTarget() throws Exception
    {
        SwitchJob job = getSwitchJob();
        if (job.getToNodeId() == 0)
            return "";
        else
            return job.getToNode().getDbName();
    }

    public String getSwitchSchema() throws Exception
    {
        SwitchJob job = getSwitchJob();
        // Schema number 0 is used when the centre is the source; otherwise the source node's own
        // number is used.
        int nodeNo = 0;
        if (job.getFromNodeId() != 0)
            nodeNo = job.getFromNode().getNodeNo();

        return NodeInfo.getSwitchSchema(nodeNo);
    }

    public SynchronizedStruct loadSyn() throws Exception
    {
        if (struct == null)
        {
            SwitchJob job = getSwitchJob();
            SynchronizedContainer container =
                    synService.loadSyn("switch", job.getFromNodeId(), job.getToNodeId());
            // Only the first synchronizer of the loaded "switch" container is used.
            struct = (SynchronizedStruct) container.getSynchronizers().get(0);
        }

        return struct;
    }
}
