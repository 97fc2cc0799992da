/*
 * Uploads two files in one multipart request as the administrator, filed under type 1. Both are
 * checked, one through the DAO and both on the type's list page. Deleting one of them by its id
 * must take it off the page and remove its attachment record, which is looked up by attachment id
 * and number.
 */
package com.jalderia.oa.editfiles;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Files offered for download (forms, installers): uploaded through the upload page's form (several at once), listed
 * by type and deleted with their attachment.
 */
public class FilesEditCrudTest
{
    @Test
    public void uploadedFilesAreListedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // two files chosen at once in the upload form are both kept
        Map<String, byte[]> chosen = new LinkedHashMap<>();
        chosen.put("apply-form.txt", "表格内容".getBytes(StandardCharsets.UTF_8));
        chosen.put("leave-form.txt", "请假".getBytes(StandardCharsets.UTF_8));
        admin.upload("/oa/filesedit/files/uploadFiles", "attachments.files", chosen, "fileType", "1");
        assertEquals(200, admin.getStatus());

        List<FilesEdit> files = Tools.getBean(FileEditDao.class).getFilesEditsByType(1);
        // Picks the stored row by its file name, since the type's list can hold more than these
        // two files; a null here fails the next assertion.
        FilesEdit file = files.stream().filter(f -> "apply-form.txt".equals(f.getFileName())).findFirst().orElse(null);
        assertTrue(files.toString(), file != null && file.getAttachmentId() != null);
        String list = admin.get("/oa/filesedit/files?type=1");
        assertTrue(list, list.contains("apply-form.txt") && list.contains("leave-form.txt"));

        admin.post("/oa/filesedit/files/deleteAttachment", "filesId", file.getFilesId().toString());
        assertEquals(200, admin.getStatus());
        assertFalse(admin.get("/oa/filesedit/files?type=1").contains("apply-form.txt"));
        // The attachment is read back by the id and number the file held before deletion; null
        // shows that the content went with the file.
        assertEquals(null, Tools.getBean(FileEditDao.class).get(com.jalderia.platform.attachment.Attachment.class,
                file.getAttachmentId(), file.getAttachmentNo()));
    }
}
