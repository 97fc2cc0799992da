package com.jalderia.mo;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mobile pages: define an app, open mobile use for a user, give the user the app and count the users.
 */
public class MobileTest
{
    @Test
    public void appIsGivenToAMobileUserAndUsersAreCounted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        MoDao dao = Tools.getBean(MoDao.class);

        admin.post("/mo/app/save", "entity.appName", "移动公文tedges", "entity.appCode", "od_tedges");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/mo/app").contains("移动公文tedges"));
        Integer appId = null;
        for (MobileApp app : dao.getAllEntities(MobileApp.class))
        {
            if ("od_tedges".equals(app.getAppCode()))
                appId = app.getAppId();
        }

        admin.post("/mo/moappmanage/save", "entity.userId", "1", "entity.phone", "13900009901");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/mo/moappmanage").contains("13900009901"));
        MoUser moUser = null;
        for (MoUser u : dao.getAllEntities(MoUser.class))
        {
            if ("13900009901".equals(u.getPhone()))
                moUser = u;
        }

        admin.post("/mo/moappmanage/saveAppIds", "moUserId", moUser.getMoUserId().toString(),
                "appIdList", appId.toString());
        assertEquals(200, admin.getStatus());
        moUser = dao.load(MoUser.class, moUser.getMoUserId());
        assertEquals(appId, moUser.getAppList().get(0).getAppId());

        String stat = admin.get("/mo/user/stat");
        assertEquals(200, admin.getStatus());
        assertTrue(stat, stat.contains("本单位"));
    }
}
