/*
 * Drives the seal pages against a local HttpServer that plays the seal service and is reached
 * through the SealApi url property set before any test. Every request the server receives is
 * appended to REQUESTS as method, URI and body, and each test checks the newest entry right after
 * its page call, or searches the whole list. Download answers depend on the query: without "gone"
 * the service answers with a JSON error, and with "gone" the path-based download is a 404 while
 * the id-based download returns a 13-byte PDF. That split lets the pages' move from one download
 * to the other be checked.
 */
package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.AppServer;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentService;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.uploadfile.UploadFileDao;
import com.jalderia.platform.commons.uploadfile.UploadedFile;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cyan.commons.util.Inputable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The seal pages of the provincial e-seal service: a document is uploaded to the seal service and verified there,
 * its stored remote id is moved, and a failure of the service comes back as the page's error (a small HTTP server
 * on this machine stands for the seal service).
 */
public class SealPageTest
{
    /**
     * Started once for the class in startSealServer and stopped in stopSealServer.
     */
    private static HttpServer sealServer;

    /**
     * Written by the server's handler threads and read by the test thread, hence a copy-on-write
     * list; an entry looks like "POST /api/gdata/pdf/verify documentId=F-3", with a trailing space
     * when the body is empty.
     */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startSealServer() throws Exception
    {
        // Port 0 lets the system pick a free port on loopback; the chosen port goes into the url
        // property at the end of this method.
        sealServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sealServer.createContext("/", exchange ->
        {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Recorded before answering, so the entry is already in the list once the page's call
            // returns.
            REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            String answer;
            if (path.equals("/manager/downFile") || path.equals("/api/gdata/pdf/download"))
            {
                // the sealed file: not under the path it was kept at, then downloaded by its id
                if (!String.valueOf(exchange.getRequestURI().getQuery()).contains("gone"))
                {
                    // A query without "gone", including a null one that String.valueOf turns into
                    // "null", gets status 200 with an error body, so the page has to read the body
                    // to see the failure.
                    byte[] error = "{\"errorCode\": 40004, \"errorMsg\": \"文件不存在\"}".getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, error.length);
                    exchange.getResponseBody().write(error);
                    exchange.close();
                    return;
                }
                // With "gone" in the query the path-based downFile is a 404 with no body (length
                // -1), and only pdf/download returns the file, named sealed.pdf by the
                // Content-Disposition header.
                boolean found = path.endsWith("download");
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"sealed.pdf\"");
                // 13 is the byte length of "%PDF-1.4 seal".
                exchange.sendResponseHeaders(found ? 200 : 404, found ? 13 : -1);
                exchange.getResponseBody().write(found ? "%PDF-1.4 seal".getBytes(StandardCharsets.UTF_8) : new byte[0]);
                exchange.close();
                return;
            }
            // The upload id is "F-" plus the request count after this request was recorded, so
            // each upload gets a different id.
            if (path.equals("/api/gdata/file/upload"))
                answer = "{\"errcode\": 0, \"uploadFileId\": \"F-" + REQUESTS.size() + "\"}";
            else if (path.equals("/core/dynamicSign"))
                answer = "{\"errorCode\": 0, \"data\": [{\"layoutPath\": \"gone/test.pdf\"}]}";
            else if (path.equals("/api/gdata/pdf/verify"))
                answer = "{\"errcode\": 0, \"verifyResult\": 1, \"singInfo\": [{\"signer\": \"张三\", "
                        + "\"sealName\": \"办公室印章\", \"signTime\": \"2024-05-06 10:00:00\"}]}";
            else
                answer = "{\"errcode\": 1}";
            // Every JSON answer goes out with status 200, including errcode 1 for unknown paths.
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        sealServer.start();
        // SealApi is pointed at this server through this system property; stopSealServer clears
        // it.
        System.setProperty(SealApi.class.getName() + ".url", "http://127.0.0.1:" + sealServer.getAddress().getPort());
    }

    @AfterClass
    public static void stopSealServer()
    {
        System.clearProperty(SealApi.class.getName() + ".url");
        sealServer.stop(0);
    }

    @Test
    public void documentIsUploadedVerifiedAndItsRemoteIdMoved() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Attachment attachment = new Attachment();
        attachment.setAttachmentName("tseal公文.pdf");
        attachment.setFileName("tseal公文.pdf");
        attachment.setInputable(new Inputable.ByteInput("%PDF-1.4 tseal".getBytes(StandardCharsets.UTF_8)));
        AttachmentService attachments = Tools.getBean(AttachmentService.class);
        // Saved with the arguments "test", 1, 1; the page url uses the attachment's encoded id,
        // while the stored upload key uses its numeric id.
        Long id = attachments.save(Collections.singletonList(attachment), "test", 1, 1);
        String url = "/attachment/" + attachments.getAttachment(id, 1).getEncodedId() + "/1";
        UploadFileDao uploads = Tools.getBean(UploadFileDao.class);

        // The page answers the remote file id as a JSON string, so its quotes are stripped.
        String fileId = admin.get("/digitalgd/seal/upload?url=" + url + "&format=pdf").replace("\"", "");
        assertEquals(fileId, 200, admin.getStatus());
        // The newest request must be the multipart upload, carrying the file under the name aa.pdf
        // together with the attachment's bytes.
        assertTrue(REQUESTS.toString(), REQUESTS.get(REQUESTS.size() - 1).startsWith("POST /api/gdata/file/upload ")
                && REQUESTS.get(REQUESTS.size() - 1).contains("filename=\"aa.pdf\"")
                && REQUESTS.get(REQUESTS.size() - 1).contains("%PDF-1.4 tseal"));
        // kept under the attachment's own key
        String key = "/attachment/" + id + "/1";
        // The upload is kept under the key "/attachment/{id}/1" in the category digitalgd_seal.
        UploadedFile stored = uploads.getUploadedFile(key, "digitalgd_seal");
        assertEquals(fileId, stored.getFileId());
        // The stored id must stay valid for at least 29 of the 30 minutes, a margin for the test's
        // own running time.
        assertTrue(stored.getInvalidTime().getTime() > System.currentTimeMillis() + 29 * 60000L);

        // the copy uploaded within the 30 minutes is the one verified
        String verify = admin.get("/digitalgd/seal/verify?url=" + url + "&format=pdf");
        assertEquals(verify, 200, admin.getStatus());
        assertTrue(verify, verify.contains("\"verifyResult\":1") && verify.contains("\"signer\":\"张三\""));
        // The verify request sends the stored id instead of uploading again, so it is the newest
        // request.
        assertEquals("POST /api/gdata/pdf/verify documentId=" + fileId, REQUESTS.get(REQUESTS.size() - 1));

        // update replaces the stored remote id under the same key.
        admin.post("/digitalgd/seal/update", "url", url, "fileId", "F-sealed");
        assertEquals(200, admin.getStatus());
        assertEquals("F-sealed", uploads.getUploadedFile(key, "digitalgd_seal").getFileId());
    }

    @Test
    public void sealedFileIsDownloadedAndPostedToThePageThatKeepsIt() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The fileId "gone/sealed.pdf" makes downFile a 404, so the page goes on to the id
        // download; the file is kept in OAFILESEDIT with TYPE 9 from the url's fileType and the
        // name from Content-Disposition.
        admin.post("/digitalgd/seal/save", "url", "/oa/filesedit/files/uploadFiles?fileType=9", "fileId",
                "gone/sealed.pdf", "fieldName", "attachments.files");
        assertEquals(200, admin.getStatus());
        assertTrue(REQUESTS.toString(), REQUESTS.get(REQUESTS.size() - 1).startsWith("GET /api/gdata/pdf/download"));
        Number kept = Tools.getBean(UploadFileDao.class).sqlQueryFirst(
                "select count(*) from OAFILESEDIT where TYPE=9 and FILENAME='sealed.pdf'");
        // Exactly one matching row is expected.
        assertEquals(1, kept.intValue());
    }

    @Test
    public void failureOfTheSealServiceIsThePagesError() throws Exception
    {
        // the sealed file's download fails with the service's own error: no second download, the page fails
        AppServer.Client admin = AppServer.admin();
        // The path a/b/c.pdf contains no "gone", so downFile answers with the 40004 error.
        String answer = admin.post("/digitalgd/seal/save", "url", "/attachment/x/1", "fileId", "a/b/c.pdf",
                "fieldName", "file");
        // The page fails with status 500, and its body is the service's errorMsg.
        assertEquals(answer, 500, admin.getStatus());
        assertEquals("文件不存在", answer);
        // The newest request is still downFile, with the path URL-encoded and an empty body, so no
        // id download followed it.
        assertEquals("GET /manager/downFile?siteId=10000&documentPath=a%2Fb%2Fc.pdf ", REQUESTS.get(REQUESTS.size() - 1));
    }

    @Test
    public void aSealIsTestedOnTheBlankDocument() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The save answers the new seal's key, trimmed of whitespace.
        String key = admin.post("/gdseal/seal/save", "entity.sealName", "测试印章tedges", "entity.deptId", "1",
                "entity.gdSealId", "S-tedges", "entity.gdUserId", "U-tedges").trim();
        assertEquals(200, admin.getStatus());
        // dynamicSign answers the layoutPath "gone/test.pdf", whose download yields the 13-byte
        // file that the test page returns.
        assertEquals("%PDF-1.4 seal", admin.get("/gdseal/seal/" + key + "/test"));
        // dynamicSign is not the newest request, since downloads follow it, so the whole list is
        // searched for it together with the seal's service id.
        assertTrue(REQUESTS.toString(), REQUESTS.stream().anyMatch(r -> r.contains("/core/dynamicSign")
                && r.contains("S-tedges")));
    }
}
