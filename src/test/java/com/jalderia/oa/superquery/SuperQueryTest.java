package com.jalderia.oa.superquery;

import com.jalderia.AppServer;
import com.jalderia.im.entitys.ImUserConfig;
import com.jalderia.platform.commons.Tools;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The search over everything: a search of the menus answers the search page with the trimmed, lower-cased
 * condition, and a user found shows with his head image.
 */
public class SuperQueryTest
{
    @Test
    public void menusAreSearchedAndUsersShowTheirHeadImage() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String page = admin.get("/oa/superquery/turnToSearch?searchType=MENU&query=true&condition=%20Mail%20");
        assertEquals(page, 200, admin.getStatus());
        assertTrue(page, page.contains("%mail%"));

        ImUserConfig config = new ImUserConfig();
        config.setUserId(1);
        config.setHeadImg("GIF89a-head".getBytes(StandardCharsets.UTF_8));
        Tools.getBean(SuperQueryDao.class).save(config);
        assertEquals("GIF89a-head", admin.get("/oa/superquery/1/photo"));
    }
}
