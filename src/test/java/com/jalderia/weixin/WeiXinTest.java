/*
 * Drives the WeChat pages through the running app server, with a WeChatServer started once before
 * all tests and stopped after them, so that menu pushes and fetches reach it. The first test saves
 * a binding and a message through WeiXinDao, reads them back from the admin pages and then
 * unbinds. The second builds a menu group, pushes it and fetches it back. The third follows a
 * login code from its creation, through a phone's scan, to the forward page's redirect.
 */
package com.jalderia.weixin;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.weixin.bind.BindAction;
import com.jalderia.weixin.bind.WeiXinBindLog;
import com.jalderia.weixin.message.MessageState;
import com.jalderia.weixin.message.WeiXinMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The WeChat pages that run on this side: the admin's lists of bound users, bind logs and sent messages, the
 * user's own bind page (bind code, unbind), the WeChat menu tree pushed to the account and read back (the account is
 * the test's WeChatServer) and the login forward page of a scanned code.
 */
public class WeiXinTest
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

    @Test
    public void bindingsAndMessagesAreListedAndAUserUnbinds() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        WeiXinDao dao = Tools.getBean(WeiXinDao.class);
        // The unbind below is checked through user 1's config, so this row is the one the admin's
        // unbind is expected to clear.
        UserWeiXinConfig config = new UserWeiXinConfig();
        config.setUserId(1);
        config.setOpenId("o-tedges-1");
        config.setNickName("微信昵称tedges");
        config.setBindTime(new Date());
        dao.save(config);
        WeiXinMessage message = new WeiXinMessage();
        message.setOpenId("o-tedges-1");
        message.setUserId(1);
        // The content is stored as a char array, yet the message page must show it as text.
        message.setContent("会议通知tedges".toCharArray());
        message.setState(MessageState.SENDED);
        message.setSendTime(new Date());
        dao.add(message);

        String users = admin.get("/weixin/user");
        assertEquals(200, admin.getStatus());
        assertTrue(users, users.contains("微信昵称tedges"));
        String messages = admin.get("/weixin/message/query");
        assertEquals(200, admin.getStatus());
        assertTrue(messages, messages.contains("会议通知tedges"));

        // The bind page answers with a scene id for a bind code; the test only checks that it is
        // longer than two characters.
        String sceneId = admin.get("/com/jalderia/weixin/bind/UserBindPage/bind");
        assertEquals(200, admin.getStatus());
        assertTrue(sceneId, sceneId.length() > 2);
        admin.post("/com/jalderia/weixin/bind/UserBindPage/unbind");
        assertEquals(200, admin.getStatus());
        // Unbinding blanks the open id to an empty string instead of removing the config row.
        assertEquals("", dao.getUserWeiXinConfig(1).getOpenId());
        String logs = admin.get("/weixin/bindlog");
        assertEquals(200, admin.getStatus());
        assertTrue(logs, logs.contains("UNBIND"));
        // Every bind log is scanned, because other rows may exist; the flag turns true only when
        // one log has both this open id and UNBIND.
        boolean unbound = false;
        for (WeiXinBindLog log : dao.getAllEntities(WeiXinBindLog.class))
            unbound |= "o-tedges-1".equals(log.getOpenId()) && log.getBindAction() == BindAction.UNBIND;
        assertTrue(unbound);
    }

    @Test
    public void menuItemsAreAddedToTheAccountsTree() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.get("/weixin/menucrud?group=wxtedges");
        assertEquals(200, admin.getStatus());
        admin.post("/weixin/menucrud/save?group=wxtedges", "entity.parentMenuId", "wxtedges",
                "entity.menuTitle", "办公入口tedges", "entity.url", "/weixin/office");
        assertEquals(200, admin.getStatus());
        String tree = admin.get("/weixin/menucrud?group=wxtedges");
        assertTrue(tree, tree.contains("办公入口tedges"));

        admin.post("/weixin/menucrud/save?group=wxtedges", "entity.parentMenuId", "wxtedges",
                "entity.menuTitle", "小程序tedges", "entity.url", "wxtedgesapp/pages/index");
        // updateMenu pushes both saved items to the account, and fetchMenu then reads the
        // account's tree back into the same group.
        admin.post("/weixin/menucrud/updateMenu", "group", "wxtedges");
        assertEquals(200, admin.getStatus());
        admin.post("/weixin/menucrud/fetchMenu", "group", "wxtedges");
        assertEquals(200, admin.getStatus());
        // the item read back from the account is added beside the one pushed
        tree = admin.get("/weixin/menucrud?group=wxtedges");
        // With a limit of -1, split keeps trailing empty pieces, so the piece count minus one
        // counts the title's occurrences even when it ends the page; 2 means the fetched copy sits
        // beside the pushed one.
        assertEquals(tree, 2, tree.split("办公入口tedges", -1).length - 1);
        assertEquals(tree, 2, tree.split("小程序tedges", -1).length - 1);
    }

    @Test
    public void scannedLoginCodeForwardsToTheIndexPage() throws Exception
    {
        // a browser not signed in yet
        AppServer.Client browser = new AppServer.Client();
        // The regex keeps only the JSON "data" value; if it does not match, replaceAll returns the
        // whole reply unchanged.
        String sceneId = browser.get("/api/qrcode/create?appId=wxlogin")
                .replaceAll("(?s).*\"data\":\"([^\"]+)\".*", "$1");
        String page = browser.get("/weixin/login/forward?sceneId=" + sceneId + "&indexPage=/index.html");
        assertEquals(200, browser.getStatus());
        // Before any scan, the forward page shows the login prompt with the scene id in single
        // quotes.
        assertTrue(page, page.contains("微信扫码登录") && page.contains("'" + sceneId + "'"));

        // the phone app of a signed-in user scans the code
        String login = new AppServer.Client().post("/api/inuser_login", "loginName", "admin", "password", "admin123");
        String token = login.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        // A raw connection is used so that the login token can be sent as the Authorization
        // header.
        HttpURLConnection scan = (HttpURLConnection) new URL(AppServer.url("/api/qrcode/scan?sceneId=" + sceneId))
                .openConnection();
        scan.setRequestMethod("POST");
        scan.setRequestProperty("Authorization", token);
        assertEquals(200, scan.getResponseCode());

        // After the scan, the same request answers with a redirect to the index page.
        page = browser.get("/weixin/login/forward?sceneId=" + sceneId + "&indexPage=/index.html");
        assertTrue(page, page.startsWith("redirect:") && page.endsWith("/index.html"));
    }
}
