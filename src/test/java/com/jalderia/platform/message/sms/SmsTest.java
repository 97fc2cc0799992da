/*
 * Sends messages through SmsService or Message.send and reads the resulting SmsLog rows with
 * lastSms; each test uses its own phone number, so its rows never mix with another test's. The
 * receipt job, ReceiptReceiverJob, is created from the bean container and run on the test thread,
 * so its effects can be checked right after. The last test starts a JDK HttpServer on a free local
 * port and points the BaseSmsSender url system property at it, clearing the property and stopping
 * the server in finally, so the other tests run with no gateway.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SMS: messages sent by SMS, department signatures, verification codes, no delivery receipt without a gateway,
 * replies and cancelling unsent messages; a gateway on this machine named by the setting gives the receipts the
 * receipt job fetches.
 */
public class SmsTest
{
    /**
     * Returns the newest SMS for the phone by taking the highest smsId, or null when none was
     * sent.
     */
    private static SmsLog lastSms(String phone) throws Exception
    {
        List<SmsLog> logs = Tools.getBean(SmsDao.class)
                .oqlQuery("select s from SmsLog s where s.phone=:1 order by s.smsId desc", SmsLog.class, phone);
        return logs.isEmpty() ? null : logs.get(0);
    }

    @Test
    public void deptSignIsAppendedToItsMessages() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/message/sms/deptsign/save", "entity.deptId", "1", "entity.signName", "【本单位办公室】");
        assertEquals(200, admin.getStatus());
        String list = admin.get("/message/sms/deptsign");
        assertTrue(list, list.contains("【本单位办公室】"));

        Message message = new Message();
        message.setPhone("13700000001");
        message.setContent("请参加会议");
        // Sending from department 1 is what makes the signature saved above be appended after the
        // content.
        message.setFromDeptId(1);
        SmsService.getService().send(message);
        assertEquals("请参加会议【本单位办公室】", lastSms("13700000001").getContent());
    }

    @Test
    public void messagesSentBySmsAreSent() throws Exception
    {
        AppServer.url("/");
        Message message = new Message();
        message.setPhone("13700000007");
        message.setContent("请查收来文");
        // With "sms" as the method, Message.send is expected to go through the SMS service and
        // leave the log in state sended.
        message.setMethods("sms");
        message.send();
        assertEquals(SmsState.sended, lastSms("13700000007").getState());
    }

    @Test
    public void verificationCodeIsSentAndChecked() throws Exception
    {
        AppServer.Client browser = AppServer.admin();
        browser.get("/sms_verifier?phone=13700000002");
        assertEquals(200, browser.getStatus());
        SmsLog sms = lastSms("13700000002");
        assertNotNull(sms);
        // Strips every non-digit from the SMS text to get the code, so any other digit in the text
        // would end up in it.
        String code = sms.getContent().replaceAll("\\D", "");

        // A second request for the same phone must still answer something that is neither empty
        // nor "null".
        String again = browser.get("/sms_verifier?phone=13700000002");
        assertFalse(again, again.contains("null") || again.isEmpty());
        // Prefixing x makes a wrong code that still contains the real one, so a check that only
        // looks for the code inside the input would fail here.
        String wrong = browser.get("/sms_verify?phone=13700000002&sms=x" + code);
        assertFalse(wrong, wrong.contains("true"));
        String right = browser.get("/sms_verify?phone=13700000002&sms=" + code);
        assertTrue(right, right.contains("true"));
        // A code that was already accepted must not be accepted a second time.
        String reused = browser.get("/sms_verify?phone=13700000002&sms=" + code);
        assertFalse(reused, reused.contains("true"));
    }

    @Test
    public void receiptJobReportsNoDeliveryWithoutAGateway() throws Exception
    {
        // A client that has not signed in asks for the code, so the verifier path is expected to
        // need no login.
        new AppServer.Client().get("/sms_verifier?phone=13700000003");
        SmsLog sms = lastSms("13700000003");
        assertEquals(SmsState.sended, sms.getState());

        // No gateway url is set here, so the state is expected to stay sended and the receipt to
        // have no receive time.
        BeanContainer.getContainer().create(ReceiptReceiverJob.class).run();

        SmsDao dao = Tools.getBean(SmsDao.class);
        assertEquals(SmsState.sended, dao.load(SmsLog.class, sms.getSmsId()).getState());
        assertNull(dao.getSmsReceipt(sms.getSmsId()).getReceiveTime());
    }

    @Test
    public void repliesAreListedForTheSenderAndPerMessage() throws Exception
    {
        AppServer.url("/");
        Message message = new Message();
        message.setPhone("13700000004");
        message.setContent("明天是否参会？");
        message.setSender(1);
        SmsService.getService().send(message);
        SmsLog sms = lastSms("13700000004");
        // The reply is matched to the sent SMS by its messageId and phone, then stored through
        // process.
        ReceiptInfo reply = new ReceiptInfo();
        reply.setMessageId(sms.getMessageId());
        reply.setPhone("13700000004");
        reply.setContent("准时参加");
        SmsService.getService().process(reply);
        AppServer.Client admin = AppServer.admin();

        String replies = admin.get("/message/sms/reply/showList?phone=13700000004");
        assertEquals(replies, 200, admin.getStatus());
        assertTrue(replies, replies.contains("准时参加") && replies.contains("明天是否参会"));
        String perMessage = admin.get("/message/sms/reply1/showList?receiptId=" + sms.getReceiptId());
        assertEquals(perMessage, 200, admin.getStatus());
        assertTrue(perMessage, perMessage.contains("准时参加"));

        // Replying sends a new SMS to the same phone, so it becomes the newest log for that phone.
        admin.post("/message/sms/reply/reply", "receiptId", sms.getReceiptId(), "content", "请带上材料");
        assertEquals(200, admin.getStatus());
        assertEquals("请带上材料", lastSms("13700000004").getContent());
    }

    @Test
    public void onlyUnsentMessagesAreCancelled() throws Exception
    {
        AppServer.url("/");
        SmsDao dao = Tools.getBean(SmsDao.class);
        // A log in state notsended, tied to a receipt by receiptId and smsId, gives the cancel
        // page something it may cancel.
        SmsLog sms = new SmsLog();
        sms.setPhone("13700000005");
        sms.setContent("待发短信");
        sms.setReceiptId("cancel-receipt");
        sms.setSendTime(new Date());
        sms.setState(SmsState.notsended);
        dao.add(sms);
        SmsReceipt receipt = new SmsReceipt();
        receipt.setReceiptId("cancel-receipt");
        receipt.setSmsId(sms.getSmsId());
        receipt.setPhone("13700000005");
        dao.add(receipt);
        AppServer.Client admin = AppServer.admin();

        // Cancelling uses the SmsReceipt key. The first call answers true and sets the log to
        // canceled; the second answers false because the message is no longer unsent.
        String first = admin.post("/message/sms/reply1/cancel", "keys", receipt.getSmsReceiptId().toString());
        assertEquals(first, 200, admin.getStatus());
        assertTrue(first, first.contains("true"));
        assertEquals(SmsState.canceled, dao.load(SmsLog.class, sms.getSmsId()).getState());
        String second = admin.post("/message/sms/reply1/cancel", "keys", receipt.getSmsReceiptId().toString());
        assertTrue(second, second.contains("false"));
    }

    @Test
    public void gatewayOnThisMachineGivesTheIdsReceiptsAndReplies() throws Exception
    {
        AppServer.url("/");
        // a server on this machine that stands for the SMS gateway: one message id, then its receipt and a reply
        HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // /send answers the message id that the sent SMS is expected to store.
        gateway.createContext("/send", exchange -> answer(exchange, "gw-tplat3"));
        // /receive answers two entries for the same id: a success receipt that should mark the SMS
        // accepted, and a reply from the phone with its content.
        gateway.createContext("/receive", exchange -> answer(exchange, "[{\"messageId\":\"gw-tplat3\",\"success\":true},"
                + "{\"messageId\":\"gw-tplat3\",\"phone\":\"13700000006\",\"content\":\"收到，准时到\"}]"));
        gateway.start();
        // The property is set before sending, so the sender reads the gateway's address, host plus
        // the picked port.
        String key = BaseSmsSender.class.getName() + ".url";
        System.setProperty(key, "http://localhost:" + gateway.getAddress().getPort());
        try
        {
            Message message = new Message();
            message.setPhone("13700000006");
            message.setContent("周五例会");
            message.setSender(1);
            SmsService.getService().send(message);
            SmsLog sms = lastSms("13700000006");
            assertEquals("gw-tplat3", sms.getMessageId());

            BeanContainer.getContainer().create(ReceiptReceiverJob.class).run();

            assertEquals(SmsState.accepted, Tools.getBean(SmsDao.class).load(SmsLog.class, sms.getSmsId()).getState());
            String replies = AppServer.admin().get("/message/sms/reply/showList?phone=13700000006");
            assertTrue(replies, replies.contains("收到，准时到") && replies.contains("周五例会"));
        }
        finally
        {
            System.clearProperty(key);
            gateway.stop(0);
        }
    }

    /**
     * Writes the UTF-8 bytes of the text as a 200 answer. Headers are sent first with the exact
     * byte length, because the body can only be written after them, and closing the exchange ends
     * the answer.
     */
    private static void answer(HttpExchange exchange, String text) throws java.io.IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
