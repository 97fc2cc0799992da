/*
 * Moves one user's mails sent within a time window to another user, as the mail side of work
 * handover, and returns the moved mail ids as strings.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.devolve.Devolver;

import java.util.Date;
import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 邮件工作交接接口实现
 *
 */
public class MailDevolver implements Devolver
{
    @Inject
    private static Provider<MailDevolveDao> daoProvider;

    public List<String> devolve(Integer fromUserId, Integer toUserId, Date startTime, Date endTime)
            throws Exception
    {
        MailDevolveDao dao = daoProvider.get();
        List<Long> mailIds = dao.getDevolveMails(fromUserId, startTime, endTime);

        // Each mail is reassigned with its own update statement.
        for (Long mailId : mailIds)
        {
            dao.devolve(mailId, toUserId);
        }

        return CollectionUtils.map(mailIds, input -> input.toString());
    }
}
