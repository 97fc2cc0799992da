/*
 * Looks up the single FlowMessageConfig for a user, owner and show value; parameters bind as
 * userId, ownerId, then show.
 */
package com.jalderia.platform.flow;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class MessageConfigDao extends GeneralDao
{
    @OQL("select f from FlowMessageConfig f where f.ownerId=:2 and f.userId=:1 and show=:3")
    public abstract FlowMessageConfig queryConfig(Integer userId,Integer ownerId,Boolean show) throws Exception;
}
