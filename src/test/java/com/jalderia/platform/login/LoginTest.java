/*
 * Checks sign-in through separate AppServer.Client objects, each keeping its own session: a new
 * client is refused with 401 and gets the page after posting to /login. The single sign-on test
 * registers a server under an alias, asks /sso/forward for a redirect carrying userId and
 * checkNumber, and replays that query on a fresh client's /sso/login. /sso/check only answers true
 * or false and signs nobody in. A login with a forged check number leaves the client refused.
 */
package com.jalderia.platform.login;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.User;

import java.net.URLEncoder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login checks: AuthorityFilter0 refuses anonymous browsers, and SSOPage signs a user in on another server
 * with the check number this server hands out.
 */
public class LoginTest
{
    @Test
    public void pageRefusesAnonymousBrowserAndServesAfterSignIn() throws Exception
    {
        AppServer.Client browser = new AppServer.Client();
        browser.get("/form3page");
        // An anonymous request gets status 401, not a redirect to a login page.
        assertEquals(401, browser.getStatus());

        browser.post("/login", "loginName", "admin", "password", "admin123");
        String page = browser.get("/form3page");
        assertEquals(200, browser.getStatus());
        // The page text carrying Form3PageCrud shows the real page was served, not an error page.
        assertTrue(page, page.contains("Form3PageCrud"));

        // a path marked @NoLogin stays open to anonymous browsers
        AppServer.Client anonymous = new AppServer.Client();
        // Even with made-up id and check number the check path answers 200, because it needs no
        // login.
        anonymous.get("/sso/check?id=nobody&checkNumber=x");
        assertEquals(200, anonymous.getStatus());
    }

    @Test
    public void ssoForwardGivesCheckNumberThatSignsInElsewhere() throws Exception
    {
        SSOServer server = new SSOServer();
        server.setHost("sso-tplat1.localhost");
        server.setAliasName("tplat1alias");
        SSODao dao = Tools.getBean(SSODao.class);
        dao.add(server);
        // SSO names users by their uuid (their id in the organ interface)
        User user = dao.getUser(1);
        // The uuid is set only when missing, so a uuid the admin already has is kept.
        if (user.getUuid() == null)
        {
            user.setUuid("tplat1-admin-uuid");
            dao.update(user);
        }

        AppServer.Client admin = AppServer.admin();
        String forward = admin.get("/sso/forward?server=tplat1alias&path=/form3page");
        assertTrue(forward, forward.startsWith("redirect:http://sso-tplat1.localhost/sso/login?userId="));
        // The query starts after the first '?'. In the two patterns below the greedy .* picks the
        // last match, and [^&]* stops at the next parameter.
        String query = forward.substring(forward.indexOf('?') + 1);
        String checkNumber = query.replaceAll(".*checkNumber=([^&]*).*", "$1");
        String userId = query.replaceAll(".*userId=([^&]*).*", "$1");

        AppServer.Client other = new AppServer.Client();
        // The other client is not signed in yet, as the 401 below shows, so checking alone grants
        // no session.
        assertEquals("true", other.get("/sso/check?id=" + userId + "&checkNumber=" + checkNumber));
        assertEquals("false", other.get("/sso/check?id=" + userId + "&checkNumber=wrong"));
        other.get("/form3page");
        assertEquals(401, other.getStatus());

        // The whole query, including path, is replayed, so the answer is expected to redirect to
        // /form3page and the session is then signed in.
        String login = other.get("/sso/login?" + query);
        assertTrue(login, login.startsWith("redirect:") && login.contains("/form3page"));
        other.get("/form3page");
        assertEquals(200, other.getStatus());

        AppServer.Client forger = new AppServer.Client();
        // The forged check number goes through the same login path, and the 401 below shows it
        // gives no session.
        forger.get("/sso/login?userId=" + userId + "&checkNumber=" + URLEncoder.encode("forged", "UTF-8")
                + "&path=/form3page");
        forger.get("/form3page");
        assertEquals(401, forger.getStatus());
    }

    @Test
    public void shippedSsoServerForwardsToThisMachine() throws Exception
    {
        String forward = AppServer.admin().get("/sso/forward?server=local");
        // The shipped server named local is expected to point at localhost port 8080.
        assertTrue(forward, forward.startsWith("redirect:http://localhost:8080/sso/login?userId="));
    }
}
