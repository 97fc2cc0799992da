/*
 * Exercises the web api through HTTP calls on the running AppServer: password and SMS sign-in for
 * a token, token renewal, a QR code that is scanned and polled, and the captcha. Calls that need
 * the token go through call, which sends it in the Authorization header instead of relying on a
 * session, and JSON values are picked out with value.
 */
package com.jalderia.webapi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.CommonDao;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web api: a user signs in with name and password (or with a code texted to the phone) for a token, renews it
 * and signs in a qr code; a captcha is handed out and checked.
 */
public class WebApiTest
{
    /**
     * Returns the string value after "name": up to the next quote, and fails the test if the key
     * is missing.
     */
    private static String value(String json, String name)
    {
        int i = json.indexOf("\"" + name + "\":\"");
        assertTrue(json, i >= 0);
        // Skips the key and the four characters around it (two quotes, the colon and the opening
        // quote); for "token" found at index 10, the value starts at 19.
        int start = i + name.length() + 4;
        return json.substring(start, json.indexOf('"', start));
    }

    /**
     * A call of an app that sends its token in the Authorization header.
     */
    private static String call(String method, String path, String token) throws Exception
    {
        // A plain connection carries no session cookie, so only the header authorizes the call.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppServer.url(path)).openConnection();
        connection.setRequestMethod(method);
        if (token != null)
            connection.setRequestProperty("Authorization", token);
        // Any status other than 200 fails the test, with the path as the message.
        assertEquals(path, 200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void userSignsInRenewsTokenAndScansAQrCode() throws Exception
    {
        AppServer.Client app = new AppServer.Client();
        String login = app.post("/api/inuser_login", "loginName", "admin", "password", "admin123");
        assertEquals(login, 200, app.getStatus());
        String token = value(login, "token");

        // The renewed token must differ from the one that was sent.
        String renewed = call("GET", "/api/token/refreshToken?expired=3600", token);
        assertNotEquals(token, value(renewed, "token"));

        // The data of the create answer is the scene id polled below; scanned must turn from false
        // to true only after the scan.
        String sceneId = value(call("GET", "/api/qrcode/create?appId=tedges", token), "data");
        assertTrue(call("GET", "/api/qrcode/scanned?sceneId=" + sceneId, token).contains("\"data\":false"));
        call("POST", "/api/qrcode/scan?sceneId=" + sceneId, token);
        assertTrue(call("GET", "/api/qrcode/scanned?sceneId=" + sceneId, token).contains("\"data\":true"));
    }

    @Test
    public void captchaIsHandedOutAndChecked() throws Exception
    {
        AppServer.Client app = new AppServer.Client();
        String captcha = app.get("/api/captcha");
        assertEquals(captcha, 200, app.getStatus());
        String id = value(captcha, "id");
        // the text a person reads off the image
        String text = CaptchaUtils.getCaptchaInfo(id).getQuestion().getText();
        // Sent in lower case, so the check is expected to ignore case.
        app.get("/api/captcha_check?id=" + id + "&captcha=" + text.toLowerCase());
        assertEquals(200, app.getStatus());

        // A new captcha is requested for the wrong answer, which must either fail by status or
        // carry code 3013.
        String other = value(app.get("/api/captcha"), "id");
        String wrong = app.get("/api/captcha_check?id=" + other + "&captcha=zz" + text);
        assertTrue(wrong, app.getStatus() >= 400 || wrong.contains("3013"));
    }

    @Test
    public void userSignsInWithTheCodeTextedToThePhone() throws Exception
    {
        CommonDao dao = Tools.getBean(CommonDao.class);
        dao.executeSql("insert into PFUSER (USERID, USERNAME, LOGINNAME, PASSWORD, STATE, TYPE, SORTID, PHONE) "
                + "values (9970101, '短信用户', 'tedges_sms', 'x', 0, 0, 9, '13912340001')");
        dao.executeSql("insert into PFUSERDEPT (USERID, DEPTID, ORDERID, USERORDER, DEFAULTDEPT) "
                + "values (9970101, 1, 9, 9, true)");

        // asked for before there is a session (no_checked_paths of the login filter)
        AppServer.Client app = new AppServer.Client();
        app.get("/api/sms?phone=13912340001");
        assertEquals(200, app.getStatus());
        // The code is read from the logged text because no phone receives it; removing the
        // non-digits leaves the code when the text has no other digits.
        String text = dao.sqlQueryFirst("select CONTENT from PFSMSLOG where PHONE='13912340001'");
        String code = text.replaceAll("\\D", "");

        String login = app.post("/api/inuser_sms_login", "phone", "13912340001", "sms", code);
        assertEquals(login, 200, app.getStatus());
        assertTrue(login, value(login, "token").startsWith("ZMAuthorization:"));
    }
}
