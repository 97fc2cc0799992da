/*
 * Query methods whose OQL the data layer runs: the distinct non-empty system names for the batch
 * form's choice list, the pending (state 0) entries of a batch, and a count per batch and user
 * that addUsersToInit reads as whether that user is already enrolled.
 */
package com.jalderia.platform.organ.userinit;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class UserInitDao extends GeneralDao
{
    @OQL("select distinct systemName from com.jalderia.platform.organ.userinit.UserInitBatch where notempty(systemName) order by systemName")
    public abstract List<String> querySystemName() throws Exception;

    @OQL("select b from com.jalderia.platform.organ.userinit.UserInit b where batchId=:1 and state=0 ")
    public abstract List<UserInit> queryUserInit(Integer batchId) throws Exception;

    @OQL("select count(userId) from com.jalderia.platform.organ.userinit.UserInit b where batchId=:1 and userId=:2 ")
    public abstract boolean checkExitUserInit(Integer batchId, Integer userId) throws Exception;

}
