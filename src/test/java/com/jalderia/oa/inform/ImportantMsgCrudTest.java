/*
 * Publishes a message to department 1 through the message page as the administrator. It then reads
 * the pop-up page to see the message shown, silenced by noReadAgain and shown again after
 * republishing. A second test saves a message with an uploaded attachment and downloads it.
 */
package com.jalderia.oa.inform;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Important messages: a published message lists, pops up for the users of its departments as many times as
 * it says, and no more once a user turns it off; a republished one pops up again.
 */
public class ImportantMsgCrudTest
{
    @Test
    public void publishedMessagePopsUpUntilReadOrTurnedOff() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/inform/immsgcrud";
        // State 1 publishes the message, which lists as 发布, and readTimes 3 lets it pop up three
        // times for users of department 1.
        String key = admin.post(url + "/save", "entity.title", "重要通知甲", "entity.content", "请注意",
                "entity.state", "1", "entity.readTimes", "3", "deptIds", "1").trim();
        assertEquals(200, admin.getStatus());
        String list = admin.get(url);
        assertTrue(list, list.contains("重要通知甲") && list.contains("发布") && list.contains("管理员"));
        // A title search for a character not in the title leaves the message out.
        assertFalse(admin.get(url + "/showList?title=" + java.net.URLEncoder.encode("乙", "UTF-8"))
                .contains("重要通知甲"));

        // Two showings stay within the three allowed, so the message is still there on the second.
        assertTrue(admin.get("/oa/inform/showMsg").contains("重要通知甲"));
        assertTrue(admin.get("/oa/inform/showMsg").contains("重要通知甲"));
        // noReadAgain stops the message for this user before its read count runs out.
        admin.get("/oa/inform/noReadAgain/" + key);
        assertFalse(admin.get("/oa/inform/showMsg").contains("重要通知甲"));

        admin.post(url + "/rePublishMessage", "messageId", key);
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/oa/inform/showMsg").contains("重要通知甲"));

        assertEquals("1", admin.post(url + "/deleteAll", "keys", key).trim());
        assertFalse(admin.get(url).contains("重要通知甲"));
    }

    @Test
    public void attachmentDownloadsUnderItsOwnName() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String key = admin.upload("/oa/inform/immsgcrud/save", "file",
                Map.of("附件通知.txt", "通知内容".getBytes(StandardCharsets.UTF_8)), "entity.title", "重要通知丙",
                "entity.state", "0", "entity.readTimes", "1").trim();
        assertEquals("通知内容", admin.get("/oa/inform/" + key + "/down"));
        ImportantMsg msg = Tools.getBean(ImMsgDao.class).get(ImportantMsg.class, Integer.valueOf(key));
        // The stored record splits the uploaded name at the dot into a file name and a file type.
        assertEquals("附件通知.txt", msg.getFileName() + "." + msg.getFileType());
    }
}
