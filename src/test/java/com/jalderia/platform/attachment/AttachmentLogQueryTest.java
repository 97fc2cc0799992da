/*
 * Saves one attachment through AttachmentService, then uses its encoded id to check that the log
 * page lists nothing before a download and lists the file and the admin after one. The save must
 * come first, since the encoded id is read from the saved attachment.
 */
package com.jalderia.platform.attachment;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.cyan.commons.util.Inputable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The attachment log page lists who viewed or downloaded an attachment.
 */
public class AttachmentLogQueryTest
{
    @Test
    public void downloadsOfAnAttachmentAreListed() throws Exception
    {
        AppServer.url("/");
        Attachment attachment = new Attachment();
        attachment.setAttachmentName("tplat1报告.txt");
        attachment.setFileName("tplat1报告.txt");
        attachment.setInputable(new Inputable.ByteInput("报告内容".getBytes(StandardCharsets.UTF_8)));
        Long id = Tools.getBean(AttachmentService.class).save(Collections.singletonList(attachment), "test", 1, 1);
        String encodedId = Tools.getBean(AttachmentService.class).getAttachment(id, 1).getEncodedId();

        AppServer.Client admin = AppServer.admin();
        String logs = admin.get("/attachment/log?encodedId=" + encodedId);
        // No download has happened yet, so the log has no entry naming the file.
        assertFalse(logs, logs.contains("tplat1报告.txt"));

        // The last path part picks the file within the attachment: 1 returns the saved content,
        // while 9, past the single file, gives the 附件不存在 message.
        assertEquals("报告内容", admin.get("/attachment/" + encodedId + "/1"));
        logs = admin.get("/attachment/log?encodedId=" + encodedId);
        assertEquals(200, admin.getStatus());
        // The download is logged under the admin client's user.
        assertTrue(logs, logs.contains("tplat1报告.txt") && logs.contains("管理员"));
        assertTrue(admin.get("/attachment/" + encodedId + "/9").contains("附件不存在"));
    }
}
