/*
 * Drives the formalism check through the admin client: each test adds its own command or sensitive
 * words, stores or uploads a file, calls the CRUD or api endpoint, and then reads the outcome back
 * from the response or from the DAO beans. Attachments reach the check in two ways: the helper
 * saves them straight through the attachment DAO, or a test uploads them through the api. A check
 * starts either from an attachment id or from a flow instance whose body text was uploaded. Its
 * JSON answer is cut apart with regular expressions to build the next request.
 */
package com.jalderia.ods.formalism;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.jalderia.AppServer;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;
import com.jalderia.ods.formalism.dao.CommandWordDao;
import com.jalderia.ods.formalism.dao.SensitiveWordDao;
import com.jalderia.ods.formalism.entity.SensitiveWordType;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.attachment.FileType;
import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Inputable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The formalism check: command/sensitive word upkeep, checking an uploaded attachment against the words, the check
 * records and results it leaves, and the attachment api.
 */
public class FormalismTest
{
    /**
     * Saves one UTF-8 text file as an attachment and returns the id the DAO gives the saved set,
     * which the api then takes as attachmentId.
     */
    private static Long addTextAttachment(String fileName, String text) throws Exception
    {
        // Requests the root page first, the same step OdFlowTestData.dao() takes before it looks
        // up a bean.
        AppServer.url("/");
        Attachment attachment = new Attachment();
        attachment.setAttachmentName(fileName);
        attachment.setFileName(fileName);
        attachment.setFileType(FileType.attachment);
        attachment.setInputable(new Inputable.ByteInput(text.getBytes(StandardCharsets.UTF_8)));
        return Tools.getBean(AttachmentDao.class).save(Collections.singleton(attachment));
    }

    @Test
    public void commandWordsAreAddedListedAndBatchDisabled() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/ods/formalism/curd/CommandWordCrud";
        // Only the word is posted; the 200 status and the list page holding the word show the row
        // was stored.
        admin.post(url + "/save", "entity.word", "务必落实CW1");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get(url).contains("务必落实CW1"));

        CommandWordDao dao = Tools.getBean(CommandWordDao.class);
        // The id is looked up by word because the batch action takes ids as its keys.
        Integer id = dao.getFormatCommandWordByWord("务必落实CW1").getCommandWordId();
        // valid=false switches off every listed key; the later DAO read must show active as false.
        admin.post(url + "/batchActive", "valid", "false", "keys", id.toString());
        assertEquals(200, admin.getStatus());
        assertFalse(dao.getFormatCommandWordByWord("务必落实CW1").getActive());

        // Saving the same word a second time must answer with the duplicate message, and the
        // assertion prints the whole body if it does not.
        String duplicate = admin.post(url + "/save", "entity.word", "务必落实CW1");
        assertTrue(duplicate, duplicate.contains("已经存在指令词"));
    }

    @Test
    public void sensitiveWordsAreAddedListedAndBatchDisabled() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/ods/formalism/curd/SensitiveWordCrud";
        // A sensitive word also needs a type; "Sensitive" is the same SensitiveWordType the DAO
        // lookup below uses.
        admin.post(url + "/save", "entity.word", "机密SW1", "entity.sensitiveWordType", "Sensitive");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get(url).contains("机密SW1"));

        SensitiveWordDao dao = Tools.getBean(SensitiveWordDao.class);
        Long id = dao.getFormatSensitiveWordByWord(SensitiveWordType.Sensitive, "机密SW1").getSensitiveWordId();
        admin.post(url + "/batchActive", "valid", "false", "keys", id.toString());
        assertEquals(200, admin.getStatus());
        assertFalse(dao.getFormatSensitiveWordByWord(SensitiveWordType.Sensitive, "机密SW1").getActive());
    }

    @Test
    public void attachmentCheckFindsSensitiveWordsAndLeavesRecordsAndResults() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The word is saved before the check starts, so the check has it to find.
        admin.post("/ods/formalism/curd/SensitiveWordCrud/save", "entity.word", "绝密SW2",
                "entity.sensitiveWordType", "Sensitive");
        Long attachmentId = addTextAttachment("检测稿FT1.txt", "本文含有绝密SW2内容");

        // The JSON must report a total of 1 and name the word, which the text holds once.
        String result = admin.post("/ods/formalism/api/startCheck", "attachmentId", attachmentId.toString());
        assertEquals(result, 200, admin.getStatus());
        assertTrue(result, result.contains("\"total\":1") && result.contains("绝密SW2"));

        // Records are searched by the title without its extension, URL-encoded, but each record
        // shows the full file name.
        String records = admin.get("/ods/formalism/curd/DocumentCheckRecordCrud/showList?documentTitle="
                + java.net.URLEncoder.encode("检测稿FT1", "UTF-8"));
        assertTrue(records, records.contains("检测稿FT1.txt"));
        String results = admin.get("/ods/formalism/curd/DocumentCheckResultCrud/showList?passed=false");
        assertTrue(results, results.contains("绝密SW2"));
    }

    @Test
    public void wordAttachmentIsCheckedAndShownWithItsSensitiveWord() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/ods/formalism/curd/SensitiveWordCrud/save", "entity.word", "SWX4",
                "entity.sensitiveWordType", "Sensitive");
        // Builds a real .docx in memory, one paragraph holding the word, so the upload carries an
        // Office file rather than plain text.
        java.io.ByteArrayOutputStream docx = new java.io.ByteArrayOutputStream();
        try (org.apache.poi.xwpf.usermodel.XWPFDocument word = new org.apache.poi.xwpf.usermodel.XWPFDocument())
        {
            word.createParagraph().createRun().setText("本文含有SWX4内容");
            word.write(docx);
        }
        String upload = admin.upload("/ods/formalism/api/attachment/save", "uploadFile",
                Collections.singletonMap("检测稿FT4.docx", docx.toByteArray()), "attachmentId", "0");
        // Takes the digits after "attachmentId", quoted or not; for example {"attachmentId":"42"}
        // gives 42, and if nothing matches the whole body is left as it is.
        String attachmentId = upload.replaceAll("(?s).*\"attachmentId\":\"?(\\d+).*", "$1");

        String result = admin.post("/ods/formalism/api/startCheck", "attachmentId", attachmentId);
        assertTrue(result, result.contains("SWX4"));
        // Cutting from sensitiveWordCheckItemList makes the lazy patterns below pick the first
        // encodeId, no and docType inside that list; if the key is missing, indexOf gives -1 and
        // substring throws.
        String item = result.substring(result.indexOf("sensitiveWordCheckItemList"));
        // The three values of the first hit make the query, e.g.
        // "encodeId":"ab","no":3,"docType":"docx" gives encodeId=ab&no=3&docType=docx.
        String shown = admin.get("/ods/formalism/api/toHighlightCheckPage?keywordType=SensitiveWord&encodeId="
                + item.replaceAll("(?s).*?\"encodeId\":\"([^\"]*)\".*", "$1") + "&no="
                + item.replaceAll("(?s).*?\"no\":\"?(\\d+).*", "$1") + "&docType="
                + item.replaceAll("(?s).*?\"docType\":\"([^\"]*)\".*", "$1"));
        assertTrue(shown, shown.startsWith("redirect:"));
        String page = admin.get(shown.substring("redirect:".length()).replaceFirst("^https?://[^/]+", ""));
        // (the page is in GBK, as the conversion gives it)
        assertTrue(page, page.contains(">SWX4</span>"));
    }

    @Test
    public void fileCheckPageReadsOnlyItsChecksAndShowsOnlyWhatCanBeShown() throws Exception
    {
        // The page must offer the sensitive-word check and the script test that ends in pdf on
        // documentTitle, and must not offer the directive check.
        String page = AppServer.admin().get("/ods/formalism/api/toStartCheckPage");
        assertTrue(page, page.contains("敏感词检测") && page.contains("|pdf)$/i.test(item.documentTitle"));
        assertFalse(page, page.contains("指令性检测"));
    }

    @Test
    public void documentCheckOffersItsViewOnlyForAFileItCanShow() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/ods/formalism/curd/SensitiveWordCrud/save", "entity.word", "SWX5",
                "entity.sensitiveWordType", "Sensitive");
        // Starts a flow of a new send-type business as the admin; its step id is where the body
        // text goes.
        OdFlowStartContext flow = OdFlowTestData.start(OdFlowTestData.business("正文检测业务", "send"), "send",
                "正文检测FT5");
        admin.upload("/ods/flow/send/uploadText", "file", Collections.singletonMap("正文.txt",
                "本文含有SWX5内容".getBytes(StandardCharsets.UTF_8)), "stepId", flow.getStepId().toString());

        // The hit's file name is built from the flow title plus the body mark and the .txt
        // extension.
        String result = admin.post("/ods/formalism/api/checkDocumentContent", "instanceId",
                flow.getInstanceId().toString());
        // the body's hit names its file type, by which the page offers 查看 only for Office and PDF files
        assertTrue(result, result.contains("正文检测FT5（正文）.txt\",\"checkType\":\"SensitiveWord"));
    }

    @Test
    public void attachmentApiDownloadsAndDeletesAttachments() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Long attachmentId = addTextAttachment("附件FT3.txt", "附件内容FT3");
        // The api paths take the encoded id of the first attachment under the saved id, not the
        // numeric id.
        String encodeId = Tools.getBean(AttachmentDao.class).getAttachments(attachmentId).get(0).getEncodedId();

        // Page 1 of a text attachment is answered with the text itself.
        String content = admin.get("/ods/formalism/api/attachmentPage/" + encodeId + "/1");
        assertEquals(200, admin.getStatus());
        assertEquals("附件内容FT3", content);

        // After deleteAll the DAO must give an empty list for the id, not null.
        admin.post("/ods/formalism/api/attachment/deleteAll", "encodeId", encodeId);
        assertEquals(200, admin.getStatus());
        assertNotNull(Tools.getBean(AttachmentDao.class).getAttachments(attachmentId));
        assertTrue(Tools.getBean(AttachmentDao.class).getAttachments(attachmentId).isEmpty());
    }
}
