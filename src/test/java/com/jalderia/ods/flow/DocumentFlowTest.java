/*
 * Runs documents through the pages as three signed-in users of two departments that were made
 * through the department page. The helpers chain the calls: a start answers with a URL whose
 * stepId is read by stepOf; firstReceiver takes a user from the step's next nodes; sendTo moves
 * the step on; and nextStep reads the new step from the DAO and checks that it shows in the user's
 * work list. signedDocument and sentOut build on these for the two ways a document reaches sending
 * out. The departments and clients are shared by all tests, and each test uses its own title so
 * that queries by title find only its document.
 */
package com.jalderia.ods.flow;

import com.jalderia.AppServer;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ExchangeNotifyJob;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.macro.MacroFlowInstance;
import com.jalderia.ods.receipt.ReceiptWarn;
import com.jalderia.ods.receipt.WarnMessageJob;
import com.jalderia.ods.urge.CollectUrge;
import com.jalderia.platform.flow.FlowStepAutoSend;
import com.jalderia.platform.flow.SystemFlowStep;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.cyan.commons.util.DateUtils;
import net.cyan.nest.BeanContainer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A document's life through the pages, on the shipped send and receive businesses, between two departments made
 * through the department page (users come from the test data: no page makes users): started from the macro
 * instance list's button, its form filled and sent on, sent out, received, handled, its receipt replied, ended
 * (with its macro instance, its steps in the flow log) and archived; an empty required field is refused; a second
 * one sent for opinions is urged before it is received; a step due for automatic sending is sent on by the job; a
 * receipt deadline of the form warns; related materials of a received document are chosen into its form; a document
 * is sent by its preset order and returned by it; a department lists only its own receives; a document's body is
 * downloaded and shown as a page at its own addresses; one drafted by one user and sent out by another is listed
 * with its drafter, found by its main receivers and its words, its attachments opened from the list in a new window,
 * and exported with the words found in its body; a receiving department registers and answers in its own copy of
 * the document, which holds each text the sender uploaded; a send goes through while the job rebuilds the steps'
 * query rows of the same instance.
 */
public class DocumentFlowTest
{
    /**
     * The department that drafts and sends; the writer and the signer both belong to it.
     */
    private static Dept sending;

    private static Dept receiving;

    /**
     * Client signed in as a user of the sending department; most flows are started and sent by it.
     */
    private static AppServer.Client writer;

    private static AppServer.Client receiver;

    /**
     * Kept next to its client because its user id is posted as the receiver when the signer signs.
     */
    private static User signerUser;

    private static AppServer.Client signer;

    /**
     * Both departments must exist before the users are made, because each user is created in one
     * of them.
     */
    @BeforeClass
    public static void setUp() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        sending = dept(admin, "发文处");
        receiving = dept(admin, "收文处");
        writer = OrganData.signIn(OrganData.user("发文员", "13900000001", sending.getDeptId()));
        receiver = OrganData.signIn(OrganData.user("收文员", "13900000002", receiving.getDeptId()));
        signerUser = OrganData.user("签发员", "13900000003", sending.getDeptId());
        signer = OrganData.signIn(signerUser);
    }

    private static Dept dept(AppServer.Client admin, String name) throws Exception
    {
        // "new$" set to true makes the page create a department, under parent department 1.
        admin.post("/deptCrud/save", "new$", "true", "entity.deptName", name, "entity.parentDeptId", "1");
        assertEquals(200, admin.getStatus());
        // The new department is found by its name, so the name must not already be used by another
        // department.
        return OdFlowTestData.dao().oqlQueryFirst("select d from Dept d where d.deptName=:1", name);
    }

    private static String stepOf(String url)
    {
        // Takes the first stepId=digits in the text; a quoted or otherwise wrapped URL still works
        // because only the digits are read.
        Matcher m = Pattern.compile("stepId=(\\d+)").matcher(url);
        assertTrue(url, m.find());
        return m.group(1);
    }

    /**
     * The user offered first on a next node of the step.
     */
    private static String firstReceiver(AppServer.Client client, String page, String step) throws Exception
    {
        // The lazy .*? stops at the first "receiver" value and the greedy .* drops the rest, which
        // leaves only that id; without (?s) the answer must be a single line. With no match the
        // whole answer is returned unchanged.
        return client.post(page + "/nextNodes", "stepId", step).replaceAll(".*?\"receiver\":\"(\\d+)\".*", "$1");
    }

    /**
     * The step the given one was sent on to, as the receiver's work list shows it.
     */
    private static String nextStep(AppServer.Client client, String step) throws Exception
    {
        // The newest step whose preStepId is the given step, by receive time, is taken as the step
        // the last send made; it must show as a data-key row in the client's work list.
        SystemFlowStep next = OdFlowTestData.dao().oqlQueryFirst("select s from OdSystemFlowStep s where " +
                "s.preStepId=:1 order by s.receiveTime desc", Long.valueOf(step));
        String list = client.get("/ods/flow/worksheet");
        assertTrue(list, list.contains("data-key=\"" + next.getStepId() + "\""));
        return next.getStepId().toString();
    }

    /**
     * A send document started by the writer from the macro instance list (with the given fields of its first
     * step) and signed: the step of its last node (发文).
     */
    private static String signedDocument(String title, String... fields) throws Exception
    {
        // The instance list must offer a start button for the fw business in the sending
        // department before the start is posted.
        String list = writer.get("/ods/macro/instance?businessTag=fw");
        assertTrue(list, list.contains("startFlow('fw'," + sending.getDeptId() + ")"));
        // The start answers with a quoted URL, so the quotes are stripped before the URL is
        // checked.
        String url = writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString()).replace("\"", "");
        assertTrue(url, url.startsWith("/ods/flow/send?stepId="));
        String step = stepOf(url);
        assertEquals(200, writer.getStatus());

        String me = firstReceiver(writer, "/ods/flow/send", step);
        // The extra fields are added after the fixed pairs, so they must come in name/value order
        // and they go to the first step's send.
        writer.post("/ods/flow/send/sendTo", Stream.concat(Stream.of("stepId", step, "nodeId", "qf", "receivers", me,
                "main.标题", title), Stream.of(fields)).toArray(String[]::new));
        assertEquals(200, writer.getStatus());
        String signStep = nextStep(writer, step);
        // The signing step is sent to node fw with an opinion, again to the writer, who therefore
        // holds the step that is returned.
        writer.post("/ods/flow/send/sendTo", "stepId", signStep, "nodeId", "fw", "receivers", me,
                "main.签发意见", "同意");
        assertEquals(200, writer.getStatus());
        return nextStep(writer, signStep);
    }

    private static ReceiveBase receiveOf(String title) throws Exception
    {
        // Titles are unique to each test, so the first receive with the title is that test's
        // receive.
        return OdFlowTestData.dao().oqlQueryFirst("select r from ReceiveBase r where r.title=:1", title);
    }

    /**
     * Follows a send document from start to archive, across both departments and both flows. The
     * receiver's form, its receipt reply, the department statistics, the macro instance, the flow
     * log and the archive sync are each checked at the point where they change.
     */
    @Test
    public void aSendDocumentIsSentOutReceivedHandledRepliedEndedAndArchived() throws Exception
    {
        // the start opens the form of the first step; an empty required title is refused
        String url = writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString()).replace("\"", "");
        String step = stepOf(url);
        String page = writer.get(url);
        assertTrue(page, page.contains("flow$.load()"));
        // The field list marks the title as required, which is why the send below, with an empty
        // title, is refused.
        String fields = writer.post("/ods/flow/send/formFields", "stepId", step);
        assertTrue(fields, fields.contains("\"name\":\"main.标题\"") && fields.contains("\"required\":true"));
        String refused = writer.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", "qf", "receivers",
                firstReceiver(writer, "/ods/flow/send", step), "main.标题", "");
        // The refusal has an error status and names the missing field in its answer.
        assertTrue(refused, writer.getStatus() >= 400 && refused.contains("标题必须填写"));

        String title = "关于测试公文流转的通知";
        String outStep = signedDocument(title);
        // Sends the signed document out to the receiving department; the writer keeps the out step
        // until it is ended later.
        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString());
        assertEquals(200, writer.getStatus());
        // a step is its receiver's: another user may not end it
        receiver.post("/ods/flow/send/end", "stepId", outStep);
        // The step belongs to the writer, so the receiver's attempt to end it gets an error
        // status.
        assertTrue(receiver.getStatus() >= 400);

        // the receiving department sees it, accepts it and handles it
        String receives = receiver.get("/ods/receivelist?title=" + URLEncoder.encode("测试公文流转", "UTF-8"));
        assertTrue(receives, receives.contains(title));
        ReceiveBase receive = receiveOf(title);
        // Accepting answers with a quoted URL to the receive flow's first step.
        String receiveUrl = receiver.post("/ods/receivelist/accept", "receiveId", receive.getReceiveId().toString())
                .replace("\"", "");
        assertTrue(receiveUrl, receiveUrl.startsWith("/ods/flow/receive?stepId="));
        String receiveStep = stepOf(receiveUrl);
        String receiveFields = receiver.post("/ods/flow/receive/formFields", "stepId", receiveStep);
        // The receive form is filled in advance with the sent title and the name of the sending
        // department.
        assertTrue(receiveFields, receiveFields.contains(title) && receiveFields.contains("发文处"));
        receiver.post("/ods/flow/receive/sendTo", "stepId", receiveStep, "nodeId", "bl", "receivers",
                firstReceiver(receiver, "/ods/flow/receive", receiveStep), "main.拟办意见", "请办理");
        // Sending the first receive step on puts the receive into the flowing state.
        assertEquals(ReceiveState.flowing, OdFlowTestData.dao().get(ReceiveBase.class, receive.getReceiveId())
                .getState());
        String dealStep = nextStep(receiver, receiveStep);
        // An end without the result field is refused with an answer that names the field; the end
        // that follows supplies it.
        String notDone = receiver.post("/ods/flow/receive/end", "stepId", dealStep);
        assertTrue(notDone, notDone.contains("办理结果"));
        receiver.post("/ods/flow/receive/end", "stepId", dealStep, "main.办理结果", "已办理");
        assertEquals(200, receiver.getStatus());
        assertEquals(ReceiveState.end, OdFlowTestData.dao().get(ReceiveBase.class, receive.getReceiveId())
                .getState());

        // the receipt sent with the document is replied by the receiving department and seen by the sender
        Long receiptId = OdFlowTestData.dao().getDocument(receive.getDocumentId()).getReceiptId();
        String toReply = receiver.get("/ods/receipt/receiptreply?deptId=" + receiving.getDeptId());
        assertTrue(toReply, toReply.contains(title));
        String files = receiver.post("/ods/flow/receive/documentFiles", "stepId", dealStep);
        String fillUrl = "/ods/receipt/assign/" + receiptId + "/reply?deptId=" + receiving.getDeptId();
        // The document files of the step must include the link to fill the reply, which is built
        // here the same way.
        assertTrue(files, files.contains(fillUrl));
        assertTrue(receiver.get(fillUrl).contains("批办笺反馈：" + title));
        // Posted to the page method's own path, with the receipt, the department and the reply
        // text.
        receiver.post("/com/jalderia/ods/receipt/assign/AssignReceiptPage/reply", "receiptId", receiptId.toString(),
                "deptId", receiving.getDeptId().toString(), "assignReceiptReply.content", "已按要求办理");
        assertEquals(200, receiver.getStatus());
        String replies = writer.get("/ods/receipt/receiptreplyquery/showList?replied=true&receiptId=" + receiptId);
        assertTrue(replies, replies.contains("收文处"));
        String stat = receiver.get("/ods/stat/deptstat");
        // Passes if the statistics show either the sending department's name or a count of 1 in
        // the receiveAll cell, whichever way the page lays them out.
        assertTrue(stat, stat.contains("发文处") || stat.matches("(?s).*receiveAll</th><td>1<.*"));

        // the sender ends it, and it is archived (as the receiving department archived its copy), waiting in the
        // department's archive sync
        writer.post("/ods/flow/send/end", "stepId", outStep);
        assertEquals(200, writer.getStatus());
        // the macro instance it was started from ends with it; the flow log lists its steps
        String macro = writer.get("/ods/macro/instance/showList?title=" + URLEncoder.encode(title, "UTF-8"));
        // The macro instance shows its department, a started-and-ended status and a one-day cell,
        // and below its end time is set.
        assertTrue(macro, macro.contains("<td>发文处</td>") && macro.contains("发起：发文处（已办结）")
                && macro.contains(">1天<"));
        assertNotNull(((MacroFlowInstance) OdFlowTestData.dao().oqlQueryFirst(
                "select m from MacroFlowInstance m where m.title=:1", title)).getEndTime());
        // The instance id is read from the out step, because the pages above only give step ids.
        Long instanceId = OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(outStep)).getInstanceId();
        String log = writer.get("/platform/flow/log?instanceId=" + instanceId);
        assertTrue(log, log.contains("拟稿：发送给") && log.contains("发文：发文") && log.contains("发文：办结"));
        // Exactly one archive sync item exists for the document's archive in the sending
        // department.
        assertEquals(1L, ((Number) OdFlowTestData.dao().oqlQueryFirst("select count(i) from ArchiveSynItem i, " +
                "Archive a where i.archiveId=a.archiveId and a.documentId=:1 and a.deptId=:2", receive.getDocumentId(),
                sending.getDeptId())).longValue());
    }

    /**
     * A step that was sent on straight after the start, without saving, still gets its title in
     * the macro instance list.
     */
    @Test
    public void aDocumentSentOnFromItsDraftWithoutSavingIsListedWithItsTitle() throws Exception
    {
        String title = "未保存即送出的测试公文";
        String step = stepOf(writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString()).replace("\"", ""));
        writer.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", "qf", "receivers",
                firstReceiver(writer, "/ods/flow/send", step), "main.标题", title);
        assertEquals(200, writer.getStatus());
        String list = writer.get("/ods/macro/instance/showList?title=" + URLEncoder.encode(title, "UTF-8"));
        // The title is matched between '>' and '<', so it must be the whole text of a cell.
        assertTrue(list, list.contains(">" + title + "<"));
    }

    /**
     * A document drafted by the writer with its body and an attachment, signed and sent out to the receiving
     * department by another user, the signer.
     */
    private static void sentOut(String title, String body) throws Exception
    {
        // The start's quotes are left in place; stepOf only needs the digits.
        String step = stepOf(writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString()));
        // The body is uploaded as a text file in the "file" field; the words the list search looks
        // for come from it.
        writer.upload("/ods/flow/send/uploadText", "file", Map.of("正文.txt", body.getBytes("UTF-8")),
                "stepId", step);
        writer.upload("/ods/flow/send/uploadAttachments", "files", Map.of("巡查表.txt", "表".getBytes("UTF-8")),
                "stepId", step);
        // The signer is the receiver both of the draft and of the signing step, so it holds the
        // out step that it sends out.
        String signerId = signerUser.getUserId().toString();
        writer.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", "qf", "receivers", signerId, "main.标题", title);
        String signStep = nextStep(signer, step);
        signer.post("/ods/flow/send/sendTo", "stepId", signStep, "nodeId", "fw", "receivers", signerId,
                "main.签发意见", "同意");
        // The out step is the one made by the fw send just above, and it is reached through the
        // signer's work list.
        signer.post("/ods/flow/send/sendOut", "stepId", nextStep(signer, signStep), "deptIds",
                receiving.getDeptId().toString());
    }

    /**
     * The sent list, filtered by main receiver and by words of the body, shows the document with
     * its main receiver, its drafter and its drafting department. Its attachment link then opens
     * the list of its attachments.
     */
    @Test
    public void sentDocumentsListTheirMainReceiversDraftingDepartmentAndDrafter() throws Exception
    {
        String title = "发文列表的测试公文";
        sentOut(title, "请做好堤坝巡查");
        String list = signer.get("/ods/sendlist1/showList?mainSend=" + URLEncoder.encode("收文处", "UTF-8")
                + "&text=" + URLEncoder.encode("堤坝", "UTF-8"));
        // Splitting with -1 keeps trailing empty parts, so a length of 3 means the sending
        // department's cell appears exactly twice.
        assertTrue(list, list.contains(title) && list.contains("<td>收文处</td>") && list.contains("<td>发文员</td>")
                && list.split("<td>发文处</td>", -1).length == 3);
        // its 附件 icon opens the list of its attachments
        String attachments = signer.get(list.replaceAll("(?s).*href=\"(/ods/document/[^/]+/attachment)\".*", "$1"));
        assertTrue(attachments, attachments.contains("巡查表.txt"));
    }

    @Test
    public void theSentListsAttachmentIconOpensANewWindow() throws Exception
    {
        sentOut("附件新窗口的测试公文", "正文");
        String list = signer.get("/ods/sendlist1/showList?title=" + URLEncoder.encode("附件新窗口", "UTF-8"));
        assertTrue(list, list.matches("(?s).*href=\"/ods/document/[^/\"]+/attachment\" target=\"_blank\".*"));
    }

    @Test
    public void theSentListsExportAfterAQueryByWordsWritesTheWordsFound() throws Exception
    {
        sentOut("导出文件内容的测试公文", "请做好林区防火");
        // Asks the list for an xls file under the same title and word filters; the workbook is
        // then read from the raw body bytes.
        signer.get("/ods/sendlist1/exp?format=xls&title=" + URLEncoder.encode("导出文件内容", "UTF-8") + "&text="
                + URLEncoder.encode("林区", "UTF-8"));
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(signer.getBody())))
        {
            Sheet sheet = book.getSheetAt(0);
            // getLastCellNum is one past the last cell index, so subtracting 1 gives the last
            // column, where the words found are written.
            int last = sheet.getRow(0).getLastCellNum() - 1;
            assertEquals("文件内容", sheet.getRow(0).getCell(last).getStringCellValue());
            // Row 0 is the header; the title filter leaves one document, so row 1 is its row.
            assertEquals("请做好林区防火", sheet.getRow(1).getCell(last).getStringCellValue());
        }
    }

    @Test
    public void theSentListsExportWritesTheWordsFoundAfterALeadingSpace() throws Exception
    {
        sentOut("导出前有空格的测试公文", "请做好汛期值班");
        signer.get("/ods/sendlist1/exp?format=xls&title=" + URLEncoder.encode("导出前有空格", "UTF-8") + "&text="
                + URLEncoder.encode(" 汛期", "UTF-8"));
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(signer.getBody())))
        {
            Sheet sheet = book.getSheetAt(0);
            int last = sheet.getRow(0).getLastCellNum() - 1;
            assertEquals("请做好汛期值班", sheet.getRow(1).getCell(last).getStringCellValue());
        }
    }

    @Test
    public void aDocumentsBodyIsDownloadedAndShownAsAPage() throws Exception
    {
        // Builds a one-paragraph docx in memory, uploads it as the body of a new draft, and
        // reaches the document through its encoded id. The body is downloaded as a file and also
        // shown as HTML.
        String step = stepOf(writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString()));
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (XWPFDocument word = new XWPFDocument())
        {
            word.createParagraph().createRun().setText("levee check DB1");
            word.write(docx);
        }
        writer.upload("/ods/flow/send/uploadText", "file", Map.of("正文.docx", docx.toByteArray()), "stepId", step);
        // The document id comes from the instance of the started step and is encoded the way the
        // document addresses expect.
        String url = "/ods/document/" + OfficeDocument.encodeId(OdFlowTestData.dao().getOdFlowInstance(
                OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(step)).getInstanceId()).getDocumentId());

        // the body, downloaded (the address of a search hit and of a collect's opinion), and shown as a page
        String body = writer.get(url + "/text/down");
        // A docx is a zip file, so its bytes start with "PK"; the download is sent as an
        // attachment.
        assertTrue(body, body.startsWith("PK") && writer.getHeader("Content-Disposition").startsWith("attachment"));
        String page = writer.get(url + "/html/show");
        // The paragraph is shown as a <p> element, and the answer is HTML.
        assertTrue(page, page.contains("<p>levee check DB1</p>") && writer.getHeader("Content-Type")
                .startsWith("text/html"));
    }

    /**
     * Sent out for opinions, the receive is a collect that has not been accepted yet and appears
     * in the tracking page. Once the notify job has run, an urge is saved for it; the urge is then
     * listed, shown, and stored under the receive id, and the receive stays notified.
     */
    @Test
    public void aDocumentSentForOpinionsIsUrgedBeforeItIsReceived() throws Exception
    {
        String title = "征求意见的测试公文";
        String outStep = signedDocument(title);
        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString(),
                "sendType", "征求意见");
        assertEquals(200, writer.getStatus());
        ReceiveBase receive = receiveOf(title);
        assertEquals(ReceiveType.collect, receive.getType());
        assertEquals(ReceiveState.noAccepted, receive.getState());
        Long instanceId = OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(outStep)).getInstanceId();
        String track = writer.get("/ods/collecttrack?instanceId=" + instanceId);
        assertTrue(track, track.contains("收文处"));
        // the links of messages and archive packages open the document by its instance, at its last step
        String open = writer.get("/ods/flow/instance/" + instanceId + "/open?readOnly=true");
        // Opening the instance redirects to the send page at a step id and keeps readOnly=true.
        assertTrue(open, open.matches("redirect:.*/ods/flow/send\\?stepId=\\d+&readOnly=true"));

        // The job runs before the urge, so the receive has already been notified when the urge is
        // saved.
        BeanContainer.getContainer().create(ExchangeNotifyJob.class).run();
        // Remind type "once", with a limit time in the future and an urge time in the past; the
        // show page below renders the type as remind once.
        writer.post("/com/jalderia/ods/urge/CollectUrgePage/save", "receiveIds", receive.getReceiveId().toString(),
                "urge.remindType", "once", "urge.content", "请尽快反馈意见", "urge.limitTime", "2030-01-01 10:00:00",
                "urge.urgeTime", "2020-01-01 09:00:00");
        assertEquals(200, writer.getStatus());
        // the writer's urges are listed, though they are of another department's collects
        String urges = writer.get("/od/collectUrge/query");
        assertTrue(urges, urges.contains(title) && urges.contains("收文处"));
        assertTrue(OdFlowTestData.dao().get(Collect.class, receive.getReceiveId()).isUrged());
        // the urged receive, announced already, is not announced again
        assertTrue(OdFlowTestData.dao().get(ReceiveBase.class, receive.getReceiveId()).isNotified());
        // The urge is stored under the receive's id, the same key as the Collect.
        assertEquals("请尽快反馈意见", OdFlowTestData.dao().get(CollectUrge.class, receive.getReceiveId()).getContent());
        String urge = writer.get("/od/collecturge/" + receive.getReceiveId() + "/show");
        assertTrue(urge, urge.contains("请尽快反馈意见") && urge.contains("提醒一次"));
    }

    /**
     * A document sent to both departments appears once in the receiver's list and twice in the
     * admin's, and through a menu that grants the receiver no department it does not appear at
     * all.
     */
    @Test
    public void aDepartmentListsOnlyItsOwnReceives() throws Exception
    {
        String title = "两个部门收到的测试公文";
        String outStep = signedDocument(title);
        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString(),
                "deptIds", sending.getDeptId().toString());
        assertEquals(200, writer.getStatus());
        String query = "/ods/receivelist?title=" + URLEncoder.encode("两个部门收到", "UTF-8");
        // Counting parts after a split with -1 and subtracting 1 gives the number of times the
        // title occurs; here that is 1.
        assertEquals(1, receiver.get(query).split(title, -1).length - 1);
        assertEquals(2, AppServer.admin().get(query).split(title, -1).length - 1);
        // through a menu that grants the receiver no department he sees none
        assertEquals(0, receiver.get(query + "&menuId$=od_exchange_notify").split(title, -1).length - 1);
    }

    /**
     * The receiving department changes the title in its own flow, and its work list shows the new
     * title. After the sender saves its out step, the sender's three lists still show only the
     * original title.
     */
    @Test
    public void aReceivingDepartmentRegistersADocumentUnderItsOwnTitleWithoutRenamingTheSendersDocument()
            throws Exception
    {
        String title = "登记前的测试公文";
        String registered = "乙局登记的测试公文";
        String outStep = signedDocument(title);
        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString());
        String receiveStep = stepOf(receiver.post("/ods/receivelist/accept", "receiveId",
                receiveOf(title).getReceiveId().toString()));
        receiver.post("/ods/flow/receive/sendTo", "stepId", receiveStep, "nodeId", "bl", "receivers",
                firstReceiver(receiver, "/ods/flow/receive", receiveStep), "main.标题", registered);
        assertEquals(200, receiver.getStatus());

        String work = receiver.get("/ods/flow/worksheet?title=" + URLEncoder.encode("乙局登记", "UTF-8"));
        assertTrue(work, work.contains(registered));
        // the sender saves its step after, which gives the macro instance its document's title
        writer.post("/ods/flow/send/save", "stepId", outStep);
        assertEquals(200, writer.getStatus());
        // Each of the three lists must contain the sent title and must not contain the registered
        // one.
        for (String list : new String[]{writer.get("/ods/sendlist1/showList"), writer.get("/ods/flow/worksheet"),
                writer.get("/ods/macro/instance/showList")})
            assertTrue(list, list.contains(title) && !list.contains(registered));
    }

    /**
     * The receiver uploads an opinion and an attachment in its own copy and ends the flow. The
     * sent document then has neither a text nor an attachment, while the macro instance's collects
     * show the opinion.
     */
    @Test
    public void aDepartmentAskedForItsOpinionAnswersInItsOwnCopyOfTheDocument() throws Exception
    {
        String title = "征求意见并回复的测试公文";
        writer.post("/ods/flow/send/sendOut", "stepId", signedDocument(title), "deptIds",
                receiving.getDeptId().toString(), "sendType", "征求意见");
        ReceiveBase receive = receiveOf(title);
        String url = receiver.post("/ods/receivelist/accept", "receiveId", receive.getReceiveId().toString())
                .replace("\"", "");
        // The page base is the accept URL without its query, so the upload, send and end calls go
        // to the page that opened the step.
        String page = url.substring(0, url.indexOf('?'));
        String step = stepOf(url);
        receiver.upload(page + "/uploadText", "file", Map.of("意见.txt", "同意并补充巡查人员".getBytes("UTF-8")),
                "stepId", step);
        receiver.upload(page + "/uploadAttachments", "files", Map.of("乙局材料.txt", "材料".getBytes("UTF-8")),
                "stepId", step);
        receiver.post(page + "/sendTo", "stepId", step, "nodeId", "bl", "receivers",
                firstReceiver(receiver, page, step));
        // The step after the send is ended with the result field filled, which completes the
        // answer.
        receiver.post(page + "/end", "stepId", nextStep(receiver, step), "main.办理结果", "已反馈");
        assertEquals(200, receiver.getStatus());

        // the sent document stays as sent; its opinion is the department's own answer
        OfficeDocument sent = OdFlowTestData.dao().getDocument(receive.getDocumentId());
        // Neither id is set on the sent document, so the receiver's uploads went into its own
        // copy.
        assertTrue(sent.getTextId() == null && sent.getAttachmentId() == null);
        MacroFlowInstance macro = OdFlowTestData.dao().oqlQueryFirst(
                "select m from MacroFlowInstance m where m.title=:1", title);
        String collects = writer.get("/ods/macro/collects?instanceId=" + macro.getInstanceId());
        assertTrue(collects, collects.contains("同意并补充巡查人员"));
    }

    /**
     * The signing step is taken back so that a new step is waiting, and that step is marked due
     * one minute ago. After one run of the auto-send job the due step is sent on to fw, to the
     * same receiver as the original signing step, and the row is marked as sent.
     */
    @Test
    public void aStepDueForAutomaticSendingIsSentOnByTheJob() throws Exception
    {
        String outStep = signedDocument("自动提交的测试公文");
        // The signing step is the out step's previous step; its instance and receiver are compared
        // with those of the step the job makes.
        SystemFlowStep signStep = OdSystemFlowDao.getInstance().getFlowStep(
                OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(outStep)).getPreStepId());
        // the signing step, taken back to be due for automatic sending
        writer.post("/ods/flow/send/back", "stepId", outStep);
        assertEquals(200, writer.getStatus());
        String due = nextStep(writer, outStep);
        FlowStepAutoSend autoSend = new FlowStepAutoSend();
        autoSend.setStepId(Long.valueOf(due));
        // 60000 ms puts the send time one minute in the past, so the job finds the row already
        // due.
        autoSend.setSendTime(new Date(System.currentTimeMillis() - 60000));
        autoSend.setSent(false);
        autoSend.setFlowTag("send");
        autoSend.setInstanceId(signStep.getInstanceId());
        OdFlowTestData.dao().add(autoSend);

        BeanContainer.getContainer().create(OdFlowStepAutoJob.class).run();

        // The due step's state is checked against 3 after the job, which sets it when it sends the
        // step on.
        assertEquals(3, OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(due)).getState());
        List<SystemFlowStep> steps = OdSystemFlowDao.getInstance().getStepsByInstanceId(signStep.getInstanceId());
        // The last step in the returned list is taken as the one the job made.
        SystemFlowStep last = steps.get(steps.size() - 1);
        assertEquals("fw", last.getNodeId());
        assertEquals(signStep.getReceiver(), last.getReceiver());
        assertTrue(OdFlowTestData.dao().get(FlowStepAutoSend.class, Long.valueOf(due)).getSent());
        assertNotNull(last);
    }

    /**
     * The form's receipt reply deadline and warning time are both set to yesterday, so one run of
     * the warn job marks the receipt's warning red.
     */
    @Test
    public void aReceiptDeadlineOfTheFormWarnsTheReceivingDepartment() throws Exception
    {
        String title = "回执时限的测试公文";
        // 86400000 ms is one day, and the date is formatted as yyyy-MM-dd, the format the form
        // fields take.
        String yesterday = DateUtils.toString(new Date(System.currentTimeMillis() - 86400000L), "yyyy-MM-dd");
        // The two date fields are passed to signedDocument, which posts them with the first step's
        // send.
        String outStep = signedDocument(title, "main.回执回复时限", yesterday, "main.回执预警时间", yesterday);
        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString());
        assertEquals(200, writer.getStatus());
        Long receiptId = OdFlowTestData.dao().getDocument(receiveOf(title).getDocumentId()).getReceiptId();

        BeanContainer.getContainer().create(WarnMessageJob.class).run();

        assertTrue(OdFlowTestData.dao().get(ReceiptWarn.class, receiptId).isRedTag());
    }

    /**
     * An attachment of the sent document is offered in the receiver's related-materials dialog.
     * Once it is chosen, the receive form lists it as a file of that field.
     */
    @Test
    public void relatedMaterialsAreChosenIntoTheReceiveForm() throws Exception
    {
        String title = "相关材料的测试公文";
        String outStep = signedDocument(title);
        writer.upload("/ods/flow/send/uploadAttachments", "files", Map.of("要点.txt", "一、二".getBytes("UTF-8")),
                "stepId", outStep);
        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString());
        String step = stepOf(receiver.post("/ods/receivelist/accept", "receiveId",
                receiveOf(title).getReceiveId().toString()));
        // The dialog and the save are addressed by instance, step and component name; the
        // component is the form field that receives the files.
        String query = "?instanceId=" + OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(step)).getInstanceId()
                + "&stepId=" + step + "&componentName=" + URLEncoder.encode("main.相关材料", "UTF-8");
        String dialog = receiver.get("/ods/attachment" + query);
        assertTrue(dialog, dialog.contains("要点.txt"));

        // The greedy (?s).* prefix captures the last "keys" value on the page; the dialog holds a
        // single attachment here, so that is the one posted.
        receiver.post("/ods/attachment/saveAttachment" + query, "keys",
                dialog.replaceAll("(?s).*name=\"keys\" value=\"([^\"]+)\".*", "$1"));
        assertEquals(200, receiver.getStatus());
        String fields = receiver.post("/ods/flow/receive/formFields", "stepId", step);
        assertTrue(fields, fields.contains("\"files\":[{\"name\":\"要点.txt\""));
    }

    /**
     * Two texts, a PDF and a TXT, are uploaded to the out step. The receiver's attachment dialog
     * without a component lists both, named after the title with their own extensions.
     */
    @Test
    public void aReceivingDepartmentIsOfferedEachTextTheSenderUploaded() throws Exception
    {
        String title = "两种正文的测试公文";
        String outStep = signedDocument(title);
        writer.upload("/ods/flow/send/uploadText", "file", Map.of("正文.pdf", OdFlowTestData.pdf(1)),
                "stepId", outStep);
        writer.upload("/ods/flow/send/uploadText", "file", Map.of("正文.txt", "正文".getBytes("UTF-8")),
                "stepId", outStep);
        writer.post("/ods/flow/send/sendOut", "stepId", outStep, "deptIds", receiving.getDeptId().toString());
        String step = stepOf(receiver.post("/ods/receivelist/accept", "receiveId",
                receiveOf(title).getReceiveId().toString()));
        String texts = receiver.get("/ods/attachment?instanceId=" + OdSystemFlowDao.getInstance().getFlowStep(
                Long.valueOf(step)).getInstanceId() + "&stepId=" + step);
        assertTrue(texts, texts.contains(title + ".pdf") && texts.contains(title + ".txt"));
    }

    /**
     * A second thread rebuilds the steps' query rows of the same instance while the writer sends
     * the step on and takes it back three times, and every call must answer with status 200.
     */
    @Test
    public void aSendGoesThroughWhileTheJobRebuildsTheSameInstancesSteps() throws Exception
    {
        String step = stepOf(writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString()));
        Long instanceId = OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(step)).getInstanceId();
        String me = firstReceiver(writer, "/ods/flow/send", step);
        // the rebuild RefreshStepQJob runs, of the same instance, again and again while the user sends
        AtomicBoolean sent = new AtomicBoolean();
        Thread job = new Thread(() ->
        {
            while (!sent.get())
            {
                // A failed rebuild is swallowed so that the loop keeps running until the sends are
                // done.
                try
                {
                    OdSystemFlowDao.getInstance().refreshStepQ(instanceId);
                }
                catch (Exception ex)
                {
                    // (the job logs a rebuild that fails)
                }
            }
        });
        job.start();
        try
        {
            // sent on and back again, three times
            for (int i = 0; i < 3; i++)
            {
                String answer = writer.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", "qf", "receivers", me,
                        "main.标题", "步骤重建时发送的测试公文");
                assertEquals(answer, 200, writer.getStatus());
                // After each send and each take-back the work goes on from the new step, so the
                // loop always acts on the current step.
                step = nextStep(writer, step);
                answer = writer.post("/ods/flow/send/back", "stepId", step);
                assertEquals(answer, 200, writer.getStatus());
                step = nextStep(writer, step);
            }
        }
        finally
        {
            // Set in finally so that the thread stops and join returns even when an assertion
            // fails.
            sent.set(true);
            job.join();
        }
    }

    /**
     * Every order row of the instance is set to the writer with no parallel handling, and the
     * document is then sent by the plan. The signing step offers both the plan send and the plan
     * back, the tracking names the handler, and the plan back is logged as a return.
     */
    @Test
    public void aDocumentIsSentByItsPresetOrder() throws Exception
    {
        String step = stepOf(writer.post("/ods/macro/start/start", "businessTag", "fw", "deptId",
                sending.getDeptId().toString()));
        Long instanceId = OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(step)).getInstanceId();
        // The order pages take the instance, the step, a flow id and the class of the page that
        // shows the step.
        String query = "?instanceId=" + instanceId + "&stepId=" + step + "&flowId=2&pageClass="
                + SendFlowPage.class.getName();
        // The order page is opened before the query below reads the order rows of the instance.
        writer.get("/flow/order" + query);
        String me = firstReceiver(writer, "/ods/flow/send", step);
        for (Object orderId : OdFlowTestData.dao().oqlQuery("select o.orderId from FlowOrder o where o.instanceId=:1",
                instanceId))
            writer.post("/flow/order/save" + query, "entity.orderId", orderId.toString(), "entity.parallel", "none",
                    "entity.receiver", "[{\"receiver\":\"" + me + "\",\"receiverName\":\"发文员\"}]");

        // execute answers with {"list":...}, and the regex takes only the list so that it can be
        // posted as receivers.
        String receivers = writer.post("/ods/flow/send/execute", "stepId", step, "actionId", "planSend");
        writer.post("/ods/flow/send/sendSelects", "stepId", step, "actionId", "planSend", "main.标题", "预设流程的测试公文",
                "receivers", receivers.replaceAll("^\\{\"list\":(.*)}$", "$1"));
        assertEquals(200, writer.getStatus());
        String signStep = nextStep(writer, step);
        String actions = writer.post("/ods/flow/send/actionList", "stepId", signStep);
        assertTrue(actions, actions.contains("\"planSend\"") && actions.contains("\"planBack\""));
        // the tracking names the step's handler; a return by the order is logged as one
        String track = writer.get("/flow/orders" + query.replace(step, signStep));
        assertTrue(track, track.contains("\"receiver\":\"发文员\""));
        // indexOf equals lastIndexOf when the marker occurs once or not at all, so the return by
        // the order is logged at most once.
        assertEquals(track, track.indexOf("\"orderIndex\":-1"), track.lastIndexOf("\"orderIndex\":-1"));
        String back = writer.post("/ods/flow/send/execute", "stepId", signStep, "actionId", "planBack");
        writer.post("/ods/flow/send/sendSelects", "stepId", signStep, "actionId", "planBack",
                "receivers", back.replaceAll("^\\{\"list\":(.*)}$", "$1"));
        assertEquals(200, writer.getStatus());
        String log = writer.get("/platform/flow/log?instanceId=" + instanceId);
        assertTrue(log, log.contains("签发：退回给发文员"));
    }

    /**
     * For an instance at its out step, the choice page offers a send business and a toSend link
     * for the same instance and step. Following the link with business 1 redirects to a send page
     * whose heading is the document's title.
     */
    @Test
    public void anEoaDocumentIsSentOnWithASendBusinessOfItsChoice() throws Exception
    {
        String outStep = signedDocument("转发文的测试公文");
        Long instanceId = OdSystemFlowDao.getInstance().getFlowStep(Long.valueOf(outStep)).getInstanceId();
        // Answers with JSON that names the business and holds the toSend link for this instance
        // and step.
        String choice = writer.get("/ods/e_oa/toSendType?instanceId=" + instanceId + "&stepId=" + outStep);
        assertTrue(choice, choice.contains("\"businessName\":\"发文\"") && choice.contains("/ods/e_oa/toSend/"
                + instanceId + "/0/" + outStep));

        String url = writer.get("/ods/e_oa/toSend/" + instanceId + "/0/" + outStep + "?businessId=1");
        assertTrue(url, url.startsWith("redirect:") && url.contains("/ods/flow/send?stepId="));
        String page = writer.get("/ods/flow/send?stepId=" + stepOf(url));
        assertTrue(page, page.contains("<h1 id=\"flow$title\">转发文的测试公文</h1>"));
    }
}
