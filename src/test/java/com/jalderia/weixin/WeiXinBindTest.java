/*
 * Tests WeChat binding against WeChatServer: a scene id from the bind page becomes a QR code whose
 * url comes from createQr. A scan binds the open id to the owner of the scene, whether it comes
 * through the mini program api or as a SCAN event pushed to /weixin/mp/event. Nicknames come from
 * WeChatServer as "nick-" plus the open id, and the config page and the bind list show them. Tests
 * that bind the admin unbind it again at the end.
 */
package com.jalderia.weixin;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.PasswordUtils;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;
import com.jalderia.weixin.message.WeiXinMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WeChat binding: a user shows the bind QR code (its url made by the WeChat server), scans it with WeChat and is
 * bound; only its owner sees the code, and a WeChat user bound to someone else is refused. The WeChat server is the
 * test's WeChatServer.
 */
public class WeiXinBindTest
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

    /**
     * The mini program of a signed-in app scans the code with the WeChat login code.
     */
    private static String scan(String sceneId, String code) throws Exception
    {
        // The scanning app always signs in as admin; the WeChat login code decides which open id
        // does the scanning.
        String login = new AppServer.Client().post("/api/inuser_login", "loginName", "admin", "password", "admin123");
        // (?s) spans line breaks, and the greedy lead-in picks the last token value.
        String token = login.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        HttpURLConnection scan = (HttpURLConnection) new URL(
                AppServer.url("/api/wxapp/qrcode/scan?sceneId=" + sceneId + "&code=" + code)).openConnection();
        scan.setRequestProperty("Authorization", token);
        assertEquals(200, scan.getResponseCode());
        return new String(scan.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void userScansTheBindCodeAndIsBound() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        assertTrue(admin.get("/weixin/userbind").contains("微信绑定"));
        // The bind call answers the new scene id as a JSON string, so its quotes are stripped.
        String sceneId = admin.get("/com/jalderia/weixin/bind/UserBindPage/bind").replace("\"", "");
        // The first byte of a PNG is not valid UTF-8, so the decoded text starts with the
        // replacement character followed by PNG.
        assertTrue(admin.get("/weixin/qrcode/" + sceneId).startsWith("\uFFFDPNG"));
        assertTrue(WeChatServer.CALLS.contains("QrApi/createQr " + sceneId));
        // An unknown scene gives no image.
        assertFalse(admin.get("/weixin/qrcode/nosuchscene").contains("PNG"));

        // c-bind1 gives the open id o-bind1, which is bound to the admin, the owner of the scene.
        assertTrue(scan(sceneId, "c-bind1").contains("\"weixin.userbind\""));
        String config = admin.get("/com/jalderia/weixin/bind/UserBindPage/getConfig");
        // The nickname comes from WeChatServer's getUserInfo for o-bind1.
        assertTrue(config, config.contains("\"openId\":\"o-bind1\"") && config.contains("\"nickName\":\"nick-o-bind1\""));

        // another user: the admin's code is not shown to him, and the admin's WeChat cannot bind him
        User other = OrganData.user("wxbind_other", "13912347711", 1);
        // A known password is set so the other user can sign in through the login form.
        other.setPassword(PasswordUtils.hashPassword("pw-other", other.getUserId()));
        Tools.getBean(OrganDao.class).update(other);
        AppServer.Client browser = new AppServer.Client();
        browser.post("/login", "loginName", "wxbind_other", "password", "pw-other");
        // The admin's scene is not shown in another user's session.
        assertFalse(browser.get("/weixin/qrcode/" + sceneId).contains("PNG"));
        String otherScene = browser.get("/com/jalderia/weixin/bind/UserBindPage/bind").replace("\"", "");
        // o-bind1 is already bound to the admin, so scanning the other user's scene answers
        // weixin.userbinded and binds nothing.
        assertTrue(scan(otherScene, "c-bind1").contains("\"weixin.userbinded\""));
        assertNull(Tools.getBean(WeiXinDao.class).getUserWeiXinConfig(other.getUserId()));

        // Unbinds the admin, which the event test binds as well.
        admin.post("/com/jalderia/weixin/bind/UserBindPage/unbind");
    }

    /**
     * Posts an event as the WeChat server pushes it to the account.
     */
    private static String push(String openId, String event, String key) throws Exception
    {
        // Posts WeChat's event XML: FromUserName is the open id, Event is the event type and
        // EventKey is the scene id.
        HttpURLConnection push = (HttpURLConnection) new URL(AppServer.url("/weixin/mp/event")).openConnection();
        push.setRequestMethod("POST");
        push.setDoOutput(true);
        push.setRequestProperty("Content-Type", "text/xml");
        push.getOutputStream().write(("<xml><ToUserName>gh_oa</ToUserName><FromUserName>" + openId
                + "</FromUserName><CreateTime>1700000000</CreateTime><MsgType>event</MsgType><Event>" + event
                + "</Event><EventKey>" + key + "</EventKey></xml>").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, push.getResponseCode());
        return new String(push.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void weChatsScanEventBindsTheUserWhoThenGetsWeChatMessages() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String sceneId = admin.get("/com/jalderia/weixin/bind/UserBindPage/bind").replace("\"", "");
        // The push must be answered with the plain text success; the SCAN event binds o-push1 to
        // the owner of the scene, the admin.
        assertEquals("success", push("o-push1", "SCAN", sceneId));
        String config = admin.get("/com/jalderia/weixin/bind/UserBindPage/getConfig");
        assertTrue(config, config.contains("\"openId\":\"o-push1\""));

        Message message = new Message();
        message.setUserId(1);
        // The wx method sends the message through WeChat to user 1, which the test expects to be
        // the admin just bound.
        message.setMethods("wx");
        message.setContent("微信通知tedges");
        message.send();
        boolean written = false;
        // Any stored message for o-push1 with this content passes; the content is kept as bytes
        // and decoded with the default charset.
        for (WeiXinMessage m : Tools.getBean(WeiXinDao.class).getAllEntities(WeiXinMessage.class))
            written |= "o-push1".equals(m.getOpenId()) && new String(m.getContent()).equals("微信通知tedges");
        assertTrue(written);
        admin.post("/com/jalderia/weixin/bind/UserBindPage/unbind");

        // the page a WeChat user bound to no one is sent to is a file, not the /weixin/{urlId} page
        assertTrue(new AppServer.Client().get("/weixin/onbind.html").contains("未绑定"));
    }

    @Test
    public void theDepartmentFilterListsTheBindingsOfTheChosenDepartment() throws Exception
    {
        // Two new departments, each with one user bound by its own SCAN event.
        Dept[] depts = {OrganData.dept("绑定甲科", 1, 2), OrganData.dept("绑定乙科", 1, 2)};
        for (int i = 0; i < depts.length; i++)
        {
            // Phones 13912347720 and 13912347721, one for each department.
            User user = OrganData.user("绑定员" + i, "1391234772" + i, depts[i].getDeptId());
            // Each user signs in and gets a scene of its own, so the binding made by the push goes
            // to that user.
            String sceneId = OrganData.signIn(user).get("/com/jalderia/weixin/bind/UserBindPage/bind")
                    .replace("\"", "");
            assertEquals("success", push("o-dept" + i, "SCAN", sceneId));
        }
        String list = AppServer.admin().get("/weixin/user/showList?deptIds=" + depts[0].getDeptId());
        // Filtering by the first department must list o-dept0's nickname and not o-dept1's.
        assertTrue(list, list.contains("nick-o-dept0") && !list.contains("nick-o-dept1"));
    }
}
