/*
 * Exercises platform-wide jobs and pages. Start-up jobs are rerun and the index generator is run
 * on a thread. The encrypt, cache, connection pool and log-to-client pages are called as admin and
 * as a plain user. One request follows a failed one. postBody logs in with a bare
 * HttpURLConnection so a raw body of any content type can be posted to the Office conversion
 * paths.
 */
package com.jalderia.platform.commons;

import com.jalderia.AppServer;
import com.jalderia.platform.log.LogIndexGenerator;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.cyan.commons.cache.Cache;
import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The platform's common jobs and pages: start-up data, index generation, the encrypt, log-to-client, cache and
 * connection pages, the session check filter and the Office conversion.
 */
public class CommonsTest
{
    @Test
    public void startJobsInitDataOnceAndIndexGeneratorRuns() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        List<User> before = dao.oqlQuery("from User where loginName=:1", "admin");
        assertEquals(1, before.size());

        // Rerunning both start-up jobs must leave exactly one admin user, so the data is added
        // only once.
        BeanContainer.getContainer().create(SysDataInit.class).run();
        BeanContainer.getContainer().create(GlobalInit.class).run();
        assertEquals(1, dao.oqlQuery("from User where loginName=:1", "admin").size());

        Thread thread = new Thread(BeanContainer.getContainer().create(LogIndexGenerator.class));
        thread.start();
        // join returns after 30 s even if the thread is still running, so the isAlive check is
        // what fails a generator that hangs.
        thread.join(30000);
        assertTrue("index generator did not finish", !thread.isAlive());
    }

    @Test
    public void encryptPageEncryptsAndDecrypts() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/com/jalderia/platform/commons/EncryptPage";
        assertTrue(admin.get("/encrypt").contains("/com/jalderia/platform/commons/EncryptPage"));
        String encrypted = admin.post(url + "/encrypt", "value", "tplat1-secret");
        assertEquals(encrypted, 200, admin.getStatus());
        // The answer is a JSON string, so the quotes are stripped; "\"xyz\"" becomes xyz.
        String text = encrypted.substring(1, encrypted.length() - 1);
        assertNotEquals("tplat1-secret", text);
        assertEquals("\"tplat1-secret\"", admin.post(url + "/decrypt", "value", text));

        // A user other than admin must get an error status, and the answer must not contain the
        // decrypted text.
        AppServer.Client user = OrganData.signIn(OrganData.user("解密用户", "", 1));
        String refused = user.post(url + "/decrypt", "value", text);
        assertTrue(refused, user.getStatus() >= 400 && !refused.contains("tplat1-secret"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void cacheAndConnectionPagesShowAndClearForAdmin() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The named cache bean is filled directly, then listed and cleared through the cache
        // pages.
        Cache<Object, Object> cache = Tools.getBean(Cache.class, "tplat1Cache");
        cache.set("tplat1-key", "tplat1-value");
        String list = admin.get("/cache/showList?name=tplat1Cache");
        assertTrue(list, list.contains("tplat1-value"));
        admin.post("/cache/clear", "name", "tplat1Cache");
        assertEquals(null, cache.getCache("tplat1-key"));

        String connections = admin.get("/connection_pool");
        assertEquals(200, admin.getStatus());
        assertTrue(connections, connections.contains("/connection_pool") && connections.contains("select"));
        assertEquals("已开启客户端日志", admin.get("/platform/logToClient/setLogToClient"));
    }

    @Test
    public void requestAfterFailedRequestIsServed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The first request answers 500, and the next one on the same client must still answer
        // 200.
        admin.get("/forminfo_mo");
        assertEquals(500, admin.getStatus());
        admin.get("/form3page");
        assertEquals(200, admin.getStatus());
    }

    /**
     * Posts a body of the given type as a signed-in browser does; the answer's status and bytes.
     */
    private static Object[] postBody(String path, String type, byte[] body) throws Exception
    {
        // A bare connection is used so the Content-Type and raw body can be set freely. The admin
        // login supplies the session cookie.
        HttpURLConnection login = (HttpURLConnection) new URL(AppServer.url("/login")).openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.getOutputStream().write("loginName=admin&password=admin123".getBytes(StandardCharsets.UTF_8));
        StringBuilder cookie = new StringBuilder();
        for (String setCookie : login.getHeaderFields().get("Set-Cookie"))
            cookie.append(cookie.length() > 0 ? "; " : "").append(setCookie.split(";", 2)[0]);
        HttpURLConnection c = (HttpURLConnection) new URL(AppServer.url(path)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie.toString());
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        // For codes of 400 and up, HttpURLConnection's getInputStream throws, so the body is read
        // from the error stream.
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        // Index 0 holds the boxed status code and index 1 holds the body bytes.
        return new Object[]{c.getResponseCode(), in.readAllBytes()};
    }

    @Test
    public void officeConvertsTextToPdfAndRefusesWhatNeedsTheServer() throws Exception
    {
        Object[] pdf = postBody("/office/txt/convertTo/pdf", "text/plain; charset=UTF-8",
                "Notice\nMeeting at nine".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, pdf[0]);
        // ISO-8859-1 maps each byte to one char, so the %PDF header can be checked without
        // decoding the binary body.
        assertTrue(new String((byte[]) pdf[1], StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // Converting the PDF back to text must recover the posted line.
        Object[] text = postBody("/office/pdf/convertTo/txt", "application/pdf", (byte[]) pdf[1]);
        assertTrue(new String((byte[]) text[1], StandardCharsets.UTF_8).contains("Meeting at nine"));

        // A one-byte doc body goes to a path that needs the conversion server and must fail with
        // 500 and a message naming it.
        Object[] doc = postBody("/office/doc/convertTo/pdf", "application/msword", new byte[]{1});
        assertEquals(500, doc[0]);
        assertTrue(new String((byte[]) doc[1], StandardCharsets.UTF_8).contains("Office conversion server"));
    }
}
