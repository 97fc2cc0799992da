/*
 * Data access for reminder groups. In both OQL queries :1 binds the first argument, and only
 * groups whose valid flag is 1 are returned.
 */
package com.jalderia.oa.schedule;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ScFillRemindDao extends GeneralDao {

    @OQL("select s from ScFillRemind s where valid=1 and deptId in :1")
    public abstract List<ScFillRemind> getScFillReminds(Collection<Integer> deptIds) throws Exception;

    @LoadByKey
    public abstract ScFillRemind getScFillRemind(Integer keyId) throws Exception;

    /**
     * Varargs, so callers can pass one or several frequencies.
     */
    @OQL("select s from ScFillRemind s where valid=1 and type in :1")
    public abstract List<ScFillRemind> getScFillReminds(ScFillRemindType... types) throws Exception;
}
