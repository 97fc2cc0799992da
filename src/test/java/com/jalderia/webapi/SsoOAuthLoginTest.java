package com.jalderia.webapi;

import com.jalderia.AppServer;
import com.jalderia.platform.atuh.SSOUserAuth;
import com.jalderia.platform.atuh.UserAuth;
import com.jalderia.platform.commons.CommonDao;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.SSOService;
import com.jalderia.platform.login.UserCheckService;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A user of another system signs in through the api with the check number (SSO) or the code (OAuth) that this
 * system issued to that system; the check number or code is verified here, no outside server is asked.
 */
public class SsoOAuthLoginTest
{
    @BeforeClass
    public static void user() throws Exception
    {
        // The returned url is not used; the call is made for its side effect before any bean is
        // looked up.
        AppServer.url("/");
        CommonDao dao = Tools.getBean(CommonDao.class);
        // The tests expect USERID 9970201 in the token. SOURCEID 'ext-1' is the id the SSO login
        // sends, and UUID 'sso-uuid-1' is the one an OAuth code names.
        dao.executeSql("insert into PFUSER (USERID, USERNAME, LOGINNAME, PASSWORD, STATE, TYPE, SORTID, UUID, SOURCEID) "
                + "values (9970201, '单点用户', 'tedges_sso', 'x', 0, 0, 9, 'sso-uuid-1', 'ext-1')");
        dao.executeSql("insert into PFUSERDEPT (USERID, DEPTID, ORDERID, USERORDER, DEFAULTDEPT) "
                + "values (9970201, 1, 9, 9, true)");
        // ALIASNAME 'tedges' is the server the OAuth code is made for, and CLIENTID 'app-1' is the
        // only client it is accepted from.
        dao.executeSql("insert into PFSSOSERVER (SERVERID, ALIASNAME, CLIENTID) values (9970201, 'tedges', 'app-1')");
    }

    /**
     * The user the token of a login answer was issued to.
     */
    private static Integer tokenUser(String answer) throws Exception
    {
        int i = answer.indexOf("\"token\":\"ZMAuthorization:");
        assertTrue(answer, i >= 0);
        // 25 is the 9 characters of "token":" plus the 16 of "ZMAuthorization:", so parseToken
        // gets the token without its prefix.
        String token = answer.substring(i + 25, answer.indexOf('"', i + 25));
        return ((UserAuth) WebApiUtils.parseToken(token).getAuthorization()).getUserId();
    }

    @Test
    public void userOfAnotherSystemSignsInWithTheCheckNumber() throws Exception
    {
        UserCheckService checks = Tools.getBean(UserCheckService.class);
        AppServer.Client app = new AppServer.Client();

        // userId here is the SOURCEID, while the check number is made for the USERID.
        String login = app.post("/api/inuser_sso_login", "userId", "ext-1", "checkNumber",
                checks.getCheckNumber(9970201));
        assertEquals(login, 200, app.getStatus());
        assertEquals(Integer.valueOf(9970201), tokenUser(login));

        // a check number issued for another user lets nobody in
        String refused = app.post("/api/inuser_sso_login", "userId", "ext-1", "checkNumber", checks.getCheckNumber(1));
        // No status is asserted, so a refusal is read from the body alone: null data and no token.
        assertTrue(refused, refused.contains("\"data\":null") && !refused.contains("\"token\""));
    }

    @Test
    public void userSignsInWithTheOAuthCodeOnlyThroughItsClient() throws Exception
    {
        SSOUserAuth auth = new SSOUserAuth();
        auth.setUserId("sso-uuid-1");
        auth.setServer("tedges");
        // The code is made here by SSOService for the user's UUID and the server alias.
        String code = Tools.getBean(SSOService.class).createToken(auth);
        AppServer.Client app = new AppServer.Client();

        String login = app.post("/api/inuser_oauth_login", "code", code, "client_id", "app-1");
        assertEquals(login, 200, app.getStatus());
        assertEquals(Integer.valueOf(9970201), tokenUser(login));

        // the code was issued for the client app-1
        String refused = app.post("/api/inuser_oauth_login", "code", code, "client_id", "app-2");
        assertTrue(refused, refused.contains("\"data\":null") && !refused.contains("\"token\""));
    }
}
