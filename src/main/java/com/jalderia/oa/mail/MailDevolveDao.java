/*
 * Queries for handing mail from one user to another: list a user's mail ids sent within a time
 * window, then reassign each mail.
 */
package com.jalderia.oa.mail;

import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class MailDevolveDao extends GeneralDao
{
    /**
     * The window includes startTime and excludes endTime.
     */
    @OQL("select mailId from Mail where userId=:1 and sendTime>=?2 and sendTime<?3")
    public abstract List<Long> getDevolveMails(Integer userId, Date startTime, Date endTime)
            throws Exception;

    @OQLUpdate("update Mail set userId=:2 where mailId=:1")
    public abstract void devolve(Long mailId, Integer userId) throws Exception;
}
