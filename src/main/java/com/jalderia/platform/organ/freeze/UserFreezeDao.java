/*
 * Framework-implemented data access for the freeze job: one method loads a user by key, the other
 * lists idle users.
 */
package com.jalderia.platform.organ.freeze;

import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class UserFreezeDao extends GeneralDao
{
    @LoadByKey
    public abstract User getUser(Integer userId) throws Exception;

    /**
     * The left join keeps users with no LoginLog row at or after the cutoff, and the null test
     * keeps only those; users must also have state 0 and type 0.
     */
    @OQL("select u.userId from User u left join LoginLog l on u.userId=l.userId and l.logTime>=: "+
            "where l.userId is null and u.state=0 and u.type=0 order by u.userId")
    public abstract List<Integer> getNoLoginUserIds(Date date) throws Exception;
}
