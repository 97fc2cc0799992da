/*
 * Runs one password initialisation end to end through the admin client: it saves a batch, reads
 * its id back by name, adds two users to it (one with a phone number, one with an empty one),
 * initialises the batch, and then checks the batch list page, the SMS log for that phone and a
 * sign-in with the password found there. The steps must run in this order, since each request
 * needs the batch id or the users added by the one before.
 */
package com.jalderia.platform.organ.userinit;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Password initialisation batches: a batch is made, users are added to it, and initialising gives each user
 * a new password, sent by SMS, with which the user signs in.
 */
public class UserInitTest
{
    @Test
    public void initialisedUsersGetANewPasswordBySmsAndSignInWithIt() throws Exception
    {
        User user = OrganData.user("初始化辛", "13600000001", 1);
        // The empty phone number puts into the batch a user who has no number for an SMS.
        User noPhone = OrganData.user("初始化壬", "", 1);
        AppServer.Client admin = AppServer.admin();
        admin.post("/UserinitBatchCrud/save", "entity.systemName", "办公系统", "entity.batchName", "第一批",
                "entity.template", "您的初始密码是${password}");
        assertEquals(200, admin.getStatus());
        UserInitDao dao = Tools.getBean(UserInitDao.class);
        // The save response is not read for the id, so the batch is found by its name; get(0)
        // throws if no batch carries that name.
        List<UserInitBatch> batches = dao.oqlQuery("select b from UserInitBatch b where b.batchName=:1",
                UserInitBatch.class, "第一批");
        Integer batchId = batches.get(0).getBatchId();
        assertTrue(admin.get("/UserinitBatchCrud").contains("第一批"));

        // User ids go as one comma-separated parameter, and the batch id goes in the query string.
        admin.post("/UserInitCrud/addUsersToInit?batchId=" + batchId, "ids",
                user.getUserId() + "," + noPhone.getUserId());
        assertEquals(200, admin.getStatus());
        String result = admin.post("/UserinitBatchCrud/initUsersInfo", "batchId", batchId.toString());
        assertEquals(result, 200, admin.getStatus());
        // Spaces are removed so that the check does not depend on how the response spaces the
        // array.
        assertTrue(result, result.replace(" ", "").contains("[1,1]"));

        // The name is URL-encoded as UTF-8 so that the Chinese characters pass in the query
        // string.
        String list = admin.get("/UserInitCrud/showList?batchId=" + batchId + "&userName="
                + URLEncoder.encode("初始化辛", "UTF-8"));
        assertTrue(list, list.contains("13600000001"));
        User stored = Tools.getBean(OrganDao.class).getUser(user.getUserId());
        assertEquals("初始化辛", stored.getUserName());
        List<?> sms = dao.oqlQuery("select s.content from SmsLog s where s.phone=:1", "13600000001");
        // Only the digits of the first logged message are kept, so the template's literal text
        // adds none and what is left is the password put in place of ${password}; it must be six
        // digits long.
        String password = sms.get(0).toString().replaceAll("\\D", "");
        assertEquals(6, password.length());
        // A new client has no session yet, so a 200 from the later request shows the session came
        // from this login.
        AppServer.Client client = new AppServer.Client();
        String login = client.post("/login", "loginName", "初始化辛", "password", password);
        assertEquals(login, 200, client.getStatus());
        client.get("/userProperty?propertyName=x");
        assertEquals(200, client.getStatus());
    }
}
