/*
 * Starts a backup synchronisation for every cached node. For each node it prepares the backup
 * tables in that node's database, then starts the "bak" container loaded from NodeSynService. An
 * exception on one node stops the loop, so the later nodes are not started.
 */
package com.jalderia.distributed;

import net.cyan.datasyn.SynchronizedContainer;
import net.cyan.nest.annotation.Inject;

/**
 * 备份节点的服务
 */
public class NodeBakService
{
    @Inject
    private DistributeCache cache;

    @Inject
    protected NodeSynService synService;

    public void startBak() throws Exception
    {
        for (NodeInfo node : cache.getNodes())
        {
            startNodeBak(node);
        }
    }

    public void startNodeBak(NodeInfo node) throws Exception
    {
        SynDao dao = SynDao.getDao(node.getDbName());
        dao.initTables(node.getBakSchema());

        SynchronizedContainer container = synService.loadSyn("bak", node.getNodeId(), 0);
        synService.startSyn(container);
    }
}
