package com.jalderia.im;

import com.jalderia.AppServer;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The head image page of the instant messenger: the admin sets a user's head image and it is served back.
 */
public class ImUserImgManageCrudTest
{
    @Test
    public void headImageIsSetAndServed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();

        // the image file chosen in the form binds to the config's byte[] as its bytes
        admin.upload("/im/headimg/manage/saveImUserConfig", "config.headImg", Map.of("head.gif", "GIF".getBytes()),
                "config.userId", "1");
        assertEquals(200, admin.getStatus());

        // The served body is the uploaded bytes unchanged.
        String image = admin.get("/im//headimg/1");
        assertEquals(200, admin.getStatus());
        assertEquals("GIF", image);

        String list = admin.get("/im/headimg/manage");
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("管理员"));
        // The admin is user 1, whose image was just set.
        assertEquals("true", admin.get("/im/myself/checkImg"));
    }

    @Test
    public void anAdministratorThroughTheMenuGoesBackToTheSubDepartmentUserWhoseImageHeSet() throws Exception
    {
        Dept own = OrganData.dept("头像本科", 1, 2);
        Dept below = OrganData.dept("头像下科", own.getDeptId(), 3);
        User user = OrganData.user("头像下科人", "", below.getDeptId());
        AppServer.Client browser = OrganData.administrator("头像管理员", "", own.getDeptId());
        // The menu parameter name ends in "$" and is sent as it stands.
        String menu = "?menuId$=od_exchange_notify";

        browser.upload("/im/headimg/manage/saveImUserConfig" + menu, "config.headImg",
                Map.of("head.gif", "GIF".getBytes()), "config.userId", user.getUserId().toString());
        assertEquals(200, browser.getStatus());
        // the menu governs the department below: its user is listed through the menu alone
        assertTrue(browser.get("/im/headimg/manage" + menu).contains("头像下科人"));
        assertFalse(browser.get("/im/headimg/manage").contains("头像下科人"));
        // so 头像设置 and the config page's 返回 keep the menu the page was opened with
        String script = browser.get("/im/user_configimg.js");
        // The script builds the address through crud$.address, so the menu query of the page is
        // carried on.
        assertTrue(script, script.contains("crud$.address(crud$.path('/im/headimg/userconfig/' + userId))"));
        String config = browser.get("/im/headimg/userconfig/" + user.getUserId() + menu);
        assertTrue(config, config.contains("location.href = crud$.address(crud$.url)"));
    }
}
