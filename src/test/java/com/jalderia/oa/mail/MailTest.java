/*
 * Checks the black and white lists through the list page and MailDao, then runs the receive job
 * and the notify job directly from the bean container against a GreenMail POP3 server. The POP
 * test stores a mail setting for user 1 that points at that server. It delivers one mail from a
 * black-listed sender and one from a friend. Only the friend's mail may be stored, and it stays
 * unnotified until the notify job marks it and sends a message.
 */
package com.jalderia.oa.mail;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.ImMessage;

import java.util.ArrayList;
import java.util.List;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Mail: the black/white list page, receiving from the user's outside mailbox (GreenMail's POP3 server on this
 * machine) past the black list, and the reminder of the new mails.
 */
public class MailTest
{
    @Test
    public void blackAndWhiteListsAreKeptPerUser() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Type 1 puts an address on the black list and type 0 on the white list;
        // getWBListAddresses below takes the user id and this type.
        admin.post("/oa/mail/wblist/save", "entity.address", "black@list.test", "entity.type", "1");
        assertEquals(200, admin.getStatus());
        admin.post("/oa/mail/wblist/save", "entity.address", "white@list.test", "entity.type", "0");

        String list = admin.get("/oa/mail/wblist");
        assertTrue(list, list.contains("black@list.test") && list.contains("黑名单") && list.contains("白名单"));
        MailDao dao = Tools.getBean(MailDao.class);
        assertTrue(dao.getWBListAddresses(1, 1).contains("black@list.test"));
        assertTrue(dao.getWBListAddresses(1, 0).contains("white@list.test"));

        // The checkbox turns on the whitelist flag in user 1's mail setting.
        admin.post("/oa/mail/wblist/updateWhitelist", "checked", "true");
        assertEquals(200, admin.getStatus());
        assertTrue(dao.getConfig(1).isWhitelist());
    }

    @Test
    public void popJobReceivesMailsPastTheBlackListAndTheNotifyJobRemindsOfThem() throws Exception
    {
        AppServer.admin().post("/oa/mail/wblist/save", "entity.address", "spam@pop.test", "entity.type", "1");
        MailDao dao = Tools.getBean(MailDao.class);
        // A dynamic port keeps the server off fixed ports, and the setting below reads the port it
        // got.
        GreenMail pop = new GreenMail(ServerSetupTest.POP3.dynamicPort());
        pop.start();
        try
        {
            GreenMailUser user = pop.setUser("admin@oa.test", "admin", "secret");
            ServerSetup setup = pop.getPop3().getServerSetup();
            user.deliver(GreenMailUtil.createTextEmail("admin@oa.test", "spam@pop.test", "Spam", "no", setup));
            // The display-name form of the sender is what gives the stored mail its sender name
            // Friend.
            user.deliver(GreenMailUtil.createTextEmail("admin@oa.test", "\"Friend\" <friend@pop.test>", "Hello POP",
                    "body line", setup));
            // the user's outside mailbox, as the mail settings hold it
            MailConfig config = new MailConfig();
            config.setUserId(1);
            config.setPop(true);
            // With the whitelist off, only the black list filters the received mails.
            config.setWhitelist(false);
            config.setPopServer("127.0.0.1");
            config.setPopPort(pop.getPop3().getPort());
            config.setPopUser("admin");
            config.setPopPassword("secret");
            dao.save(config);

            BeanContainer.getContainer().create(PopReceiveJob.class).run();
            // The job takes both mails off the server, the black-listed one included.
            assertEquals(0, pop.getReceivedMessages().length);
        }
        finally
        {
            pop.stop();
        }
        // The like filter limits the query to this test's two senders, so one row means the spam
        // mail was dropped.
        List<Mail> mails = dao.oqlQuery("select m from Mail m where m.userId=1 and m.mailFrom like '%pop.test'");
        assertEquals(1, mails.size());
        Mail mail = mails.get(0);
        assertEquals("Hello POP", mail.getTitle());
        assertEquals("Friend", mail.getSenderName());
        assertFalse(mail.getNotified());

        BeanContainer.getContainer().create(MailNotifyJob.class).run();
        assertTrue(dao.get(Mail.class, mail.getMailId()).getNotified());
        assertTrue(dao.getNoNotifiedMails().isEmpty());
        List<ImMessage> messages = new ArrayList<>();
        // The reminder may appear after run returns, so the loop polls every 100 ms for up to 5
        // seconds.
        for (int i = 0; i < 50 && messages.isEmpty(); i++)
        {
            Thread.sleep(100);
            messages = dao.oqlQuery("select m from ImMessage m where m.userId=1 and m.content like '%Hello POP%'");
        }
        assertEquals(1, messages.size());
    }
}
