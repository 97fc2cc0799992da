/*
 * Handles the event named com.jalderia.oa.mail.Mail.receive for one Mail. It first stores
 * notified=true through MailDao. Then, if the mail is unread and has an owner, it sends that user
 * a message with the mail title, using the "im" method.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.commons.event.EventListener;
import com.jalderia.platform.message.Message;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

/**
 * 收到邮件事件(com.jalderia.oa.mail.Mail.receive)的监听器：提醒收件人，并把邮件标为已提醒
 */
@Bean(name = "com.jalderia.oa.mail.Mail.receive", implementFor = EventListener.class)
public class MailReceiveListener implements EventListener<Mail>
{
    /**
     * A static injected provider; the DAO is obtained through get() on each call.
     */
    @Inject
    private static Provider<MailDao> daoProvider;

    public void invoke(Mail mail) throws Exception
    {
        // 先标为已提醒，提醒失败时提醒线程也不会反复取到这封邮件
        mail.setNotified(true);
        daoProvider.get().update(mail);

        // A mail that is already read, or that has no owner, is still marked notified but gets no
        // message. A null title leaves only the fixed prefix in the content.
        if (mail.getReadTime() == null && mail.getUserId() != null)
        {
            Message message = new Message();
            message.setUserId(mail.getUserId());
            message.setMethods("im");
            message.setContent("新邮件：" + (mail.getTitle() == null ? "" : mail.getTitle()));
            message.send();
        }
    }
}
