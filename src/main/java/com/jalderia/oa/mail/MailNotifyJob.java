/*
 * Background task that fires a receive event for each mail the DAO reports as not yet notified,
 * querying again until none remain.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.event.Events;

import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 邮件提醒线程
 */
public class MailNotifyJob implements Runnable
{
    @Inject
    private static Provider<MailDao> daoProvider;

    public void run()
    {
        try
        {
            // The loop stops only when the query returns an empty list or something throws; any
            // Throwable is logged and ends the run.
            while (true)
            {
                List<Mail> mails = daoProvider.get().getNoNotifiedMails();
                if (mails.size() == 0)
                    break;

                for (Mail mail : mails)
                {
                    Events.invoke(mail, "receive");
                }
            }
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
