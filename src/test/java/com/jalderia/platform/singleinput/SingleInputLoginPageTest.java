/*
 * Tests the single-input login pages, which sign the current session in to a named system. The
 * first test uses the bean "tplat2oa", a SelfLogin that points HttpSingleInputLogin at this
 * server's own /login form: logined reports false, a wrong password shows the error text, the
 * right one turns it true, and a second admin session still sees false. The second test uses the
 * system named "local" through LocalSingleInputLogin, with a system property holding this server's
 * address for the length of the test.
 */
package com.jalderia.platform.singleinput;

import com.jalderia.AppServer;

import java.util.Map;

import net.cyan.commons.httpclient.HttpForm;
import net.cyan.commons.httpclient.HttpResponse;
import net.cyan.nest.annotation.Bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Single sign-on into another web system: the user opens the login page of a configured system, posts their
 * account for it, and is then logged in to it for the session. The configured system here is this application
 * itself, signed in to through its /login form.
 */
public class SingleInputLoginPageTest
{
    /**
     * The test's configured system (installations configure theirs as named beans).
     */
    @Bean(name = "tplat2oa")
    public static class SelfLogin extends HttpSingleInputLogin<HttpSingleInputContext>
    {
        public SelfLogin() throws Exception
        {
            // The trailing "/" is stripped so that the server joined with getLoginAddress() gives
            // one slash before "login", not two.
            setServer(AppServer.url("").replaceAll("/$", ""));
        }

        protected String getCaptcha()
        {
            return null;
        }

        protected String getLoginAddress()
        {
            return "/login";
        }

        protected void initLoginForm(HttpForm form, Map<String, String> parameters)
        {
            // The page's posted "user" and "pass" values are copied into the loginName and
            // password fields that /login reads.
            form.addParameter("loginName", parameters.get("user"));
            form.addParameter("password", parameters.get("pass"));
        }

        protected String parseLoginResult(HttpResponse response, HttpSingleInputContext context) throws Exception
        {
            // Null means the login worked; any status other than 200 gives the text the test then
            // looks for in the page after a wrong password.
            return response.getStatus() == 200 ? null : "登录失败";
        }
    }

    @Test
    public void userLogsInToTheConfiguredSystemForTheSession() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Before any login the session must report false.
        assertTrue(admin.get("/singleinput/logined?name=tplat2oa").contains("false"));

        // The login page must open with 200 before the account is posted.
        admin.get("/singleinput/login?name=tplat2oa");
        assertEquals(200, admin.getStatus());
        String wrong = admin.post("/singleinput/login?name=tplat2oa", "user", "admin", "pass", "bad");
        assertTrue(wrong, wrong.contains("登录失败"));
        // A failed attempt must leave the session logged out.
        assertTrue(admin.get("/singleinput/logined?name=tplat2oa").contains("false"));
        admin.post("/singleinput/login?name=tplat2oa", "user", "admin", "pass", "admin123");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/singleinput/logined?name=tplat2oa").contains("true"));
        // AppServer.admin() gives a second session here, and it must still see false, so the login
        // is kept per session.
        assertTrue(AppServer.admin().get("/singleinput/logined?name=tplat2oa").contains("false"));
    }

    @Test
    public void configuredGroovySystemSignsInThroughItsFlowFile() throws Exception
    {
        // The key is the fully qualified class name followed by ".url"; it is set to this server's
        // base address, with its trailing slash removed.
        String key = LocalSingleInputLogin.class.getName() + ".url";
        System.setProperty(key, AppServer.url("").replaceAll("/$", ""));
        try
        {
            AppServer.Client admin = AppServer.admin();
            String page = admin.get("/singleinput/login?name=local");
            // The page must show its title and also a field named pass.
            assertTrue(page, page.contains("登录本系统") && page.contains("name=\"pass\""));
            String wrong = admin.post("/singleinput/login?name=local", "user", "admin", "pass", "bad");
            assertTrue(wrong, wrong.contains("登录失败"));
            admin.post("/singleinput/login?name=local", "user", "admin", "pass", "admin123");
            assertTrue(admin.get("/singleinput/logined?name=local").contains("true"));
        }
        finally
        {
            // Cleared in finally so that a failed assertion does not leave the address set for the
            // tests that follow.
            System.clearProperty(key);
        }
    }
}
