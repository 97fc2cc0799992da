/*
 * Data access for node setup, adding a lookup of a Node by key to DistributeBaseDao.
 */
package com.jalderia.distributed;

import net.cyan.thunwind.annotation.LoadByKey;

public abstract class NodeInitDao extends DistributeBaseDao
{
    @LoadByKey
    public abstract Node getNode(Integer nodeId);

}
