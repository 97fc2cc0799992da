package com.jalderia.ods.flow;

import com.jalderia.AppServer;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.PasswordUtils;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A document's life through the pages, on the shipped send and receive businesses: started from the macro
 * instance list, its form filled and sent on, sent out to another department, received there, handled and
 * ended; an empty required field is refused.
 */
public class DocumentFlowTest
{
    private static Dept sending;

    private static Dept receiving;

    private static AppServer.Client writer;

    private static AppServer.Client receiver;

    @BeforeClass
    public static void setUp() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        sending = dept(admin, "发文处");
        receiving = dept(admin, "收文处");
        writer = signIn(OrganData.user("发文员", "13900000001", sending.getDeptId()));
        receiver = signIn(OrganData.user("收文员", "13900000002", receiving.getDeptId()));
    }

    /**
     * A department made through the department page.
     */
    private static Dept dept(AppServer.Client admin, String name) throws Exception
    {
        admin.post("/deptCrud/save", "new$", "true", "entity.deptName", name, "entity.parentDeptId", "1");
        assertEquals(200, admin.getStatus());
        return OdFlowTestData.dao().oqlQueryFirst("select d from Dept d where d.deptName=:1", name);
    }

    private static AppServer.Client signIn(User user) throws Exception
    {
        user.setPassword(PasswordUtils.hashPassword("pass123", user.getUserId()));
        Tools.getBean(OrganDao.class).update(user);
        AppServer.Client client = new AppServer.Client();
        client.post("/login", "loginName", user.getLoginName(), "password", "pass123");
        return client;
    }

    private static String stepOf(String url)
    {
        Matcher m = Pattern.compile("stepId=(\\d+)").matcher(url);
        assertTrue(url, m.find());
        return m.group(1);
    }

    /**
     * Starts a send document from the macro instance list's start button; its flow page's url.
     */
    private static String start() throws Exception
    {
        String list = writer.get("/ods/macro/instance?businessTag=fw");
        assertTrue(list, list.contains("startFlow('fw'," + sending.getDeptId() + ")"));
        String url = writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString());
        assertEquals(url, 200, writer.getStatus());
        return url.replace("\"", "");
    }

    @Test
    public void aSendDocumentIsSentOutReceivedHandledAndEnded() throws Exception
    {
        String url = start();
        assertTrue(url, url.startsWith("/ods/flow/send?stepId="));
        String step = stepOf(url);
        String page = writer.get(url);
        assertEquals(page, 200, writer.getStatus());
        String fields = writer.post("/ods/flow/send/formFields", "stepId", step);
        assertTrue(fields, fields.contains("main.标题") && fields.contains("\"required\":true"));

        // an empty required title is refused, a filled one is sent on to the writer himself (签发)
        String nodes = writer.post("/ods/flow/send/nextNodes", "stepId", step);
        assertTrue(nodes, nodes.contains("签发") && nodes.contains("发文员"));
        String userId = nodes.replaceAll(".*\"receiver\":\"(\\d+)\".*", "$1");
        String refused = writer.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", "qf", "receivers", userId,
                "main.标题", "");
        assertTrue(refused, writer.getStatus() >= 400);
        assertTrue(refused, refused.contains("标题"));
        writer.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", "qf", "receivers", userId,
                "main.标题", "关于测试公文流转的通知", "main.文号", "测〔2026〕1号");
        assertEquals(200, writer.getStatus());

        String todo = writer.get("/ods/flow/worksheet");
        assertTrue(todo, todo.contains("关于测试公文流转的通知") && todo.contains("签发"));
        String signStep = todo.replaceAll("(?s).*data-key=\"(\\d+)\".*", "$1");
        assertTrue(writer.post("/ods/flow/worksheet/stepUrl", "stepId", signStep).contains("/ods/flow/send?stepId="));
        String signed = writer.post("/ods/flow/send/sendTo", "stepId", signStep, "nodeId", "fw", "receivers", userId,
                "main.签发意见", "同意");
        assertEquals(signed + todo, 200, writer.getStatus());
        String outStep = writer.get("/ods/flow/worksheet").replaceAll("(?s).*data-key=\"(\\d+)\".*", "$1");

        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString());
        assertEquals(200, writer.getStatus());

        // the receiving department accepts it and handles it in its receive flow
        String receives = receiver.get("/ods/receivelist?title=" + java.net.URLEncoder.encode("测试公文流转", "UTF-8"));
        assertTrue(receives, receives.contains("关于测试公文流转的通知"));
        ReceiveBase receive = OdFlowTestData.dao().oqlQueryFirst("select r from ReceiveBase r where r.deptId=:1",
                receiving.getDeptId());
        String receiveUrl = receiver.post("/ods/receivelist/accept", "receiveId",
                receive.getReceiveId().toString()).replace("\"", "");
        assertTrue(receiveUrl, receiveUrl.startsWith("/ods/flow/receive?stepId="));
        assertEquals(ReceiveState.accepted, OdFlowTestData.dao().get(ReceiveBase.class, receive.getReceiveId())
                .getState());
        String receiveStep = stepOf(receiveUrl);
        String receiveFields = receiver.post("/ods/flow/receive/formFields", "stepId", receiveStep);
        assertTrue(receiveFields, receiveFields.contains("关于测试公文流转的通知") && receiveFields.contains("发文处"));
        String receiverId = receiver.post("/ods/flow/receive/nextNodes", "stepId", receiveStep)
                .replaceAll(".*\"receiver\":\"(\\d+)\".*", "$1");
        receiver.post("/ods/flow/receive/sendTo", "stepId", receiveStep, "nodeId", "bl", "receivers", receiverId,
                "main.拟办意见", "请办理");
        assertEquals(200, receiver.getStatus());
        assertEquals(ReceiveState.flowing, OdFlowTestData.dao().get(ReceiveBase.class, receive.getReceiveId())
                .getState());
        String dealStep = receiver.get("/ods/flow/worksheet").replaceAll("(?s).*data-key=\"(\\d+)\".*", "$1");
        String unended = receiver.post("/ods/flow/receive/end", "stepId", dealStep);
        assertTrue(unended, unended.contains("办理结果"));
        receiver.post("/ods/flow/receive/end", "stepId", dealStep, "main.办理结果", "已办理");
        assertEquals(200, receiver.getStatus());
        assertEquals(ReceiveState.end, OdFlowTestData.dao().get(ReceiveBase.class, receive.getReceiveId())
                .getState());

        // the receipt the send made is replied by the receiving department and seen by the sender
        Long receiptId = OdFlowTestData.dao().getDocument(receive.getDocumentId()).getReceiptId();
        assertNotNull(receiptId);
        receiver.post("/com/jalderia/ods/receipt/assign/AssignReceiptPage/reply", "receiptId", receiptId.toString(),
                "deptId", receiving.getDeptId().toString(), "assignReceiptReply.content", "已按要求办理");
        assertEquals(200, receiver.getStatus());
        String replies = writer.get("/ods/receipt/receiptreplyquery/showList?replied=true&receiptId=" + receiptId);
        assertTrue(replies, replies.contains("收文处"));

        // the sender ends the document, which is archived
        writer.post("/ods/flow/send/end", "stepId", outStep);
        assertEquals(200, writer.getStatus());
        assertNotNull(OdFlowTestData.dao().oqlQueryFirst("select a from Archive a where a.documentId=:1",
                receive.getDocumentId()));
    }
}
