/*
 * Drives the mini program's api against WeChatServer, which maps the login code "c-X" to the open
 * id "o-X" and the phone code "p-N" to the phone N, and records each call in CALLS. The first test
 * binds an open id through a phone match, then signs in by the code alone. The second signs in,
 * scans a QR code made by the admin, and signs in again by that scene id alone. Calls made after
 * sign-in go through call, with the token in the header.
 */
package com.jalderia.webapi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.jalderia.AppServer;
import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;
import com.jalderia.weixin.WeChatServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The WeChat mini program's api: a staff member signs in by the phone WeChat gives (binding the WeChat open id),
 * then by the WeChat login code alone; the signed-in app reads the phone and scans a web page's QR code, which
 * signs the scanner in. The WeChat server is the test's WeChatServer.
 */
public class WxAppTest
{
    @BeforeClass
    public static void startWeChat() throws Exception
    {
        WeChatServer.start();
    }

    @AfterClass
    public static void stopWeChat()
    {
        WeChatServer.stop();
    }

    private static String token(String login)
    {
        assertTrue(login, login.contains("\"token\":\"ZMAuthorization:"));
        // (?s) lets the pattern cross line breaks, and the greedy lead-in takes the last "token"
        // value in the answer.
        return login.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
    }

    /**
     * A call of the signed-in app, which sends its token in the Authorization header.
     */
    private static String call(String path, String token) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppServer.url(path)).openConnection();
        connection.setRequestProperty("Authorization", token);
        // Api errors such as 5000 still come with status 200, which this check requires.
        assertEquals(path, 200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void staffSignsInByPhoneThenByCodeAndReadsThePhone() throws Exception
    {
        User user = OrganData.user("wxapp_user1", "13912347701", 1);
        AppServer.Client app = new AppServer.Client();
        // c-wxapp1 gives o-wxapp1, which is not bound to anyone yet, so the answer has a null
        // token.
        String unbound = app.post("/api/wxapp/inuser_login", "code", "c-wxapp1");
        assertTrue(unbound, unbound.contains("\"token\":null"));
        // The phone that WeChat gives for this code matches no user, which yields code 3001.
        String noUser = app.post("/api/wxapp/inuser_login", "code", "c-wxapp1", "phoneCode", "p-13900007799");
        assertTrue(noUser, noUser.contains("\"code\":3001"));

        // The phone matches the user created above, so o-wxapp1 is bound to that user.
        token(app.post("/api/wxapp/inuser_login", "code", "c-wxapp1", "phoneCode", "p-13912347701"));
        assertEquals(user.getUserId(), Tools.getBean(WxAppAuthDao.class).getWxUserBind("o-wxapp1").getUserId());
        String token = token(app.post("/api/wxapp/inuser_login", "code", "c-wxapp1"));

        // The phone read back is the one carried by the code, not the user's own phone.
        assertTrue(call("/api/wxapp/getPhone?code=p-13912347788", token).contains("13912347788"));
        int calls = WeChatServer.CALLS.size();
        // asked again within the week: answered from the record, WeChat is not asked
        assertTrue(call("/api/wxapp/getPhone?code=p-13912347788", token).contains("13912347788"));
        // The repeated read must leave the count of WeChat calls unchanged.
        assertEquals(calls, WeChatServer.CALLS.size());
        String refused = call("/api/wxapp/getPhone?code=bad-1", token);
        // An unknown code makes WeChatServer answer 400, which the api reports as code 5000.
        assertTrue(refused, refused.contains("\"code\":5000"));
        app.get("/api/wxapp/getPhone?code=p-13912347788");
        // Without the Authorization header the api answers 401.
        assertEquals(401, app.getStatus());
    }

    @Test
    public void appScansAWebQrCodeWhichSignsTheScannerIn() throws Exception
    {
        OrganData.user("wxapp_user2", "13912347702", 1);
        AppServer.Client app = new AppServer.Client();
        String token = token(app.post("/api/wxapp/inuser_login", "code", "c-wxapp2", "phoneCode", "p-13912347702"));
        // The admin's create answer holds the scene id as its data.
        String sceneId = AppServer.admin().get("/api/qrcode/create?appId=wxapptest")
                .replaceAll("(?s).*\"data\":\"([^\"]+)\".*", "$1");

        // The scan records the scanner's open id on the QR code: o-wxapp2, from c-wxapp2.
        call("/api/wxapp/qrcode/" + sceneId + "?code=c-wxapp2", token);
        QrCode qrCode = Tools.getBean(WxAppAuthDao.class).getQrCode(sceneId);
        assertTrue(qrCode.getScanned());
        assertEquals("o-wxapp2", qrCode.getOpenId());
        String again = call("/api/wxapp/qrcode/scan?sceneId=" + sceneId + "&code=c-wxapp2", token);
        // A second scan of the same scene is refused with the message qrcode_scanned.
        assertTrue(again, again.contains("\"message\":\"qrcode_scanned\""));
        String unknown = call("/api/wxapp/qrcode/scan?sceneId=nosuchscene&code=c-wxapp2", token);
        assertTrue(unknown, unknown.contains("\"data\":null"));

        // Signing in with the scanned scene id alone must give a token.
        token(app.post("/api/wxapp/inuser_login", "sceneId", sceneId));
    }
}
