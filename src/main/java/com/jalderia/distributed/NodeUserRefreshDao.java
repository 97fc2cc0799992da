/*
 * Queue access for user-department refresh: getSyns reads up to 30 pending rows from
 * NODE_SYN_S.PFUSERDEPT, oldest SYNTIME_ first, and deleteSyn removes one row by SYNID_ after it
 * is handled. getNode loads a Node by key.
 */
package com.jalderia.distributed;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.SQL;
import net.cyan.thunwind.annotation.SQLUpdate;

public abstract class NodeUserRefreshDao extends SynDao
{
    @LoadByKey
    public abstract Node getNode(Integer nodeId);

    @SQL("select SYNID_,USERID from NODE_SYN_S.PFUSERDEPT order by SYNTIME_ limit 30")
    public abstract List<UserDeptSyn> getSyns() throws Exception;

    @SQLUpdate("delete from NODE_SYN_S.PFUSERDEPT where SYNID_=:1")
    public abstract void deleteSyn(Long synId) throws Exception;
}
