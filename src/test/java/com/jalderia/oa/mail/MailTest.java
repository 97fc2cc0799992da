package com.jalderia.oa.mail;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.ImMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Mail: the black/white list page, receiving from the user's outside mailbox (a POP3 server on this machine)
 * past the black list, and the reminder of new mails.
 */
public class MailTest
{
    @Test
    public void blackAndWhiteListsAreKeptPerUser() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/oa/mail/wblist/save", "entity.address", "black@list.test", "entity.type", "1");
        assertEquals(200, admin.getStatus());
        admin.post("/oa/mail/wblist/save", "entity.address", "white@list.test", "entity.type", "0");

        String list = admin.get("/oa/mail/wblist");
        assertTrue(list, list.contains("black@list.test") && list.contains("黑名单") && list.contains("白名单"));
        MailDao dao = Tools.getBean(MailDao.class);
        assertTrue(dao.getWBListAddresses(1, 1).contains("black@list.test"));
        assertTrue(dao.getWBListAddresses(1, 0).contains("white@list.test"));

        admin.post("/oa/mail/wblist/updateWhitelist", "checked", "true");
        assertEquals(200, admin.getStatus());
        assertTrue(dao.getConfig(1).isWhitelist());
    }

    @Test
    public void popJobReceivesMailsPastTheBlackList() throws Exception
    {
        AppServer.admin().post("/oa/mail/wblist/save", "entity.address", "spam@pop.test", "entity.type", "1");
        List<String> commands = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            MailDao dao = Tools.getBean(MailDao.class);
            MailConfig config = new MailConfig();
            config.setUserId(1);
            config.setPop(true);
            config.setWhitelist(false);
            config.setPopServer("127.0.0.1");
            config.setPopPort(server.getLocalPort());
            config.setPopUser("admin");
            dao.save(config);
            Thread pop = new Thread(() -> serve(server, commands,
                    "From: spam@pop.test\r\nSubject: Spam\r\n\r\nno",
                    "From: \"Friend\" <friend@pop.test>\r\nSubject: Hello POP\r\n\r\nbody line"));
            pop.start();
            BeanContainer.getContainer().create(PopReceiveJob.class).run();
            pop.join(10000);
        }
        assertTrue(commands.toString(), commands.contains("DELE 1") && commands.contains("DELE 2"));
        MailDao dao = Tools.getBean(MailDao.class);
        List<Mail> mails = dao.oqlQuery("select m from Mail m where m.userId=1 and m.mailFrom like '%pop.test'");
        assertEquals(1, mails.size());
        Mail mail = mails.get(0);
        assertEquals("Hello POP", mail.getTitle());
        assertEquals("Friend", mail.getSenderName());
        assertFalse(mail.getNotified());
    }

    @Test
    public void notifyJobRemindsTheReceiversOfNewMails() throws Exception
    {
        AppServer.admin();
        MailDao dao = Tools.getBean(MailDao.class);
        Mail mail = new Mail();
        mail.setUserId(1);
        mail.setType(MailType.received);
        mail.setTitle("提醒测试邮件");
        mail.setNotified(false);
        mail.setDeleted(false);
        dao.add(mail);

        BeanContainer.getContainer().create(MailNotifyJob.class).run();
        assertTrue(dao.get(Mail.class, mail.getMailId()).getNotified());
        assertTrue(dao.getNoNotifiedMails().isEmpty());
        List<ImMessage> messages = new ArrayList<>();
        for (int i = 0; i < 50 && messages.isEmpty(); i++)
        {
            Thread.sleep(100);
            messages = dao.oqlQuery("select m from ImMessage m where m.userId=1 and m.content like '%提醒测试邮件%'");
        }
        assertEquals(1, messages.size());
    }

    /**
     * A POP3 server for one session serving the given messages and noting the commands.
     */
    private static void serve(ServerSocket server, List<String> commands, String... messages)
    {
        try (Socket socket = server.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                     StandardCharsets.ISO_8859_1));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true))
        {
            out.print("+OK ready\r\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null)
            {
                commands.add(line);
                if (line.equals("STAT"))
                    out.print("+OK " + messages.length + " 100\r\n");
                else if (line.startsWith("RETR "))
                    out.print("+OK\r\n" + messages[Integer.parseInt(line.substring(5)) - 1] + "\r\n.\r\n");
                else
                    out.print("+OK\r\n");
                out.flush();
                if (line.equals("QUIT"))
                    break;
            }
        }
        catch (Exception ex)
        {
            commands.add(ex.toString());
        }
    }
}
