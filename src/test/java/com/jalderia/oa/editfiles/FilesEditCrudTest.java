package com.jalderia.oa.editfiles;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Files offered for download (forms, installers): uploaded through the upload page's form, listed by type and
 * deleted with their attachment.
 */
public class FilesEditCrudTest
{
    /**
     * Signs in and posts the file as the upload form does (multipart, which AppServer.Client does not send).
     */
    private static int upload(String fileName, String content) throws Exception
    {
        HttpURLConnection login = (HttpURLConnection) new URL(AppServer.url("/login")).openConnection();
        login.setRequestMethod("POST");
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        login.getOutputStream().write("loginName=admin&password=admin123".getBytes(StandardCharsets.UTF_8));
        login.getResponseCode();
        StringBuilder cookie = new StringBuilder();
        for (String set : login.getHeaderFields().get("Set-Cookie"))
            cookie.append(cookie.length() > 0 ? "; " : "").append(set.split(";", 2)[0]);

        String boundary = "----toa" + System.nanoTime();
        HttpURLConnection post = (HttpURLConnection) new URL(AppServer.url("/oa/filesedit/files/uploadFiles"))
                .openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", cookie.toString());
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileType\"\r\n\r\n1\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"attachments.files\"; filename=\""
                + fileName + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
        try (OutputStream out = post.getOutputStream())
        {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return post.getResponseCode();
    }

    @Test
    public void uploadedFilesAreListedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        assertEquals(200, upload("apply-form.txt", "表格内容"));

        List<FilesEdit> files = Tools.getBean(FileEditDao.class).getFilesEditsByType(1);
        FilesEdit file = files.stream().filter(f -> "apply-form.txt".equals(f.getFileName())).findFirst().orElse(null);
        assertTrue(files.toString(), file != null && file.getAttachmentId() != null);
        String list = admin.get("/oa/filesedit/files?type=1");
        assertTrue(list, list.contains("apply-form.txt"));

        admin.post("/oa/filesedit/files/deleteAttachment", "filesId", file.getFilesId().toString());
        assertEquals(200, admin.getStatus());
        assertFalse(admin.get("/oa/filesedit/files?type=1").contains("apply-form.txt"));
        assertEquals(null, Tools.getBean(FileEditDao.class).get(com.jalderia.platform.attachment.Attachment.class,
                file.getAttachmentId(), file.getAttachmentNo()));
    }
}
