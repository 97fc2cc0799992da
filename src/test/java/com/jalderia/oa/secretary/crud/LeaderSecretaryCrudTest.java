/*
 * Drives the leader-secretary pages as the administrator. A secretary user is stored directly
 * through OrganDao, then found by part of his name through the user selector and paired with
 * leader 1 through the save action. The pair is then searched by secretary name and by leader
 * name, and finally removed with deleteAll. Each request relies on the pair stored by the earlier
 * ones, so the steps must run in this order.
 */
package com.jalderia.oa.secretary.crud;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.OrganDao;

import java.net.URLEncoder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Leaders' secretaries: pair a leader with a secretary, list and search the pairs by name, delete a pair.
 */
public class LeaderSecretaryCrudTest
{
    @Test
    public void secretariesArePairedWithLeadersSearchedAndRemoved() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        User secretary = new User();
        secretary.setUserName("秘书小周");
        secretary.setLoginName("toa-secretary");
        secretary.setState((byte) 0);
        Tools.getBean(OrganDao.class).add(secretary);

        String url = "/oa/secretary/list";
        // the leader and the secretary are chosen in user selectors, searched by name
        assertTrue(admin.get(url + "/add").contains("<select name=\"entity.secretaryId\""));
        // The selector answers JSON items of id and text. The assertion looks for the new user's
        // generated id next to his full name, so the keyword 小周 must match part of the name.
        String found = admin.get("/com/jalderia/platform/organ/PageUserSelector/queryItems?keyword="
                + URLEncoder.encode("小周", "UTF-8"));
        assertTrue(found, found.contains("\"id\":\"" + secretary.getUserId() + "\",\"text\":\"秘书小周\""));
        // Leader 1 is the user the list later shows as 管理员.
        admin.post(url + "/save", "entity.leaderId", "1", "entity.secretaryId", secretary.getUserId().toString());
        assertEquals(200, admin.getStatus());

        String list = admin.get(url);
        assertTrue(list, list.contains("管理员") && list.contains("秘书小周"));
        // The secretary-name filter matches on part of the name, like the selector.
        assertTrue(admin.get(url + "/showList?secretaryName=" + URLEncoder.encode("小周", "UTF-8")).contains("秘书小周"));
        // The same fragment used as a leader name must not match, because the leader filter looks
        // only at the leader's name.
        assertFalse(admin.get(url + "/showList?leaderName=" + URLEncoder.encode("小周", "UTF-8")).contains("秘书小周"));

        // deleteAll is posted with key 1 and its trimmed body must be "1". The list that follows
        // must no longer show the secretary.
        assertEquals("1", admin.post(url + "/deleteAll", "keys", "1").trim());
        assertFalse(admin.get(url).contains("秘书小周"));
    }
}
