/*
 * Loads a LeaveWord by id through GeneralDao, and locks one by id with the inherited lock call.
 */
package com.jalderia.oa.leaveword;

import net.cyan.thunwind.dao.GeneralDao;

public abstract class LeaveWordDao extends GeneralDao
{
    public LeaveWord getLeaveWord(Integer id) throws Exception
    {
        return load(LeaveWord.class, id);
    }

    public void lockLeaveWord(Integer id) throws Exception
    {
        lock(LeaveWord.class, id);
    }
}
