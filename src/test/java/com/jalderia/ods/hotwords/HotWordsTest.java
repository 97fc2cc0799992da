/*
 * Runs the hot-word endpoints as the admin: words are saved through the CRUD, checked for
 * validation and batch invalidation against HotWordsDao, and then a document whose title and text
 * attachment hold a word is analysed through queryData, whose JSON gives each word's count and
 * marked hits.
 */
package com.jalderia.ods.hotwords;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.jalderia.AppServer;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.attachment.FileType;
import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Inputable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Hot words: the department's word list upkeep and the hot-word analysis of a document's title and attachments.
 */
public class HotWordsTest
{
    @Test
    public void hotWordsAreAddedListedAndBatchInvalidated() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/ods/hotwords/hotWordsCrud";
        admin.post(url + "/save", "entity.word", "乡村振兴HW1");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get(url).contains("乡村振兴HW1"));
        // An empty word must be refused with status 400.
        admin.post(url + "/save", "entity.word", "");
        assertEquals(400, admin.getStatus());

        HotWordsDao dao = Tools.getBean(HotWordsDao.class);
        // An OQL query with one positional parameter finds the saved row; a new word must start
        // valid.
        HotWords word = dao.oqlQueryFirst("select h from com.jalderia.ods.hotwords.HotWords h where word=?",
                HotWords.class, "乡村振兴HW1");
        assertTrue(word.getValid());
        // valid=false makes every listed key invalid, and the reload shows FALSE.
        admin.post(url + "/batchValid", "valid", "false", "keys", word.getWordId().toString());
        assertEquals(200, admin.getStatus());
        assertEquals(Boolean.FALSE, dao.load(HotWords.class, word.getWordId()).getValid());
    }

    @Test
    public void documentIsAnalysedForTheDepartmentsHotWords() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/ods/hotwords/hotWordsCrud/save", "entity.word", "数字政府HW2");

        Attachment attachment = new Attachment();
        attachment.setAttachmentName("附件HW2.txt");
        attachment.setFileName("附件HW2.txt");
        attachment.setFileType(FileType.attachment);
        // The attachment text holds the word twice.
        attachment.setInputable(new Inputable.ByteInput("推进数字政府HW2建设，数字政府HW2".getBytes(StandardCharsets.UTF_8)));
        Long attachmentId = Tools.getBean(AttachmentDao.class).save(Collections.singleton(attachment));
        OfficeDocument document = new OfficeDocument();
        document.setTitle("关于数字政府HW2的通知");
        document.setAttachmentId(attachmentId);
        // The title holds the word once and the document points at the attachment, so both are
        // analysed.
        Tools.getBean(HotWordsDao.class).add(document);

        String json = admin.get("/ods/hotwords/queryData?documentId=" + document.getDocumentId() + "&word=");
        assertEquals(json, 200, admin.getStatus());
        // The count 3 is one hit in the title plus two in the attachment; the assertion prints the
        // JSON on failure.
        assertTrue(json, json.contains("数字政府HW2") && json.contains("\"value\":3"));
        // The hits carry the colour class, and those from the attachment are labelled as such.
        assertTrue(json, json.contains("color-F0422C") && json.contains("【附件】"));
        // with the tag of every word and no word chosen, the hits are marked too
        json = admin.get("/ods/hotwords/queryData?documentId=" + document.getDocumentId() + "&tag=3");
        assertEquals(json, 200, admin.getStatus());
        assertTrue(json, json.contains("color-F0422C"));
    }
}
