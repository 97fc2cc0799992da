/*
 * Saves groups through the group page's save action as the administrator. It then checks the
 * unfiltered list, a name search and a bulk delete by looking for the group names in the returned
 * pages.
 */
package com.jalderia.oa.address;

import com.jalderia.AppServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The address book's group page: add, list, search and delete groups of the signed-in user's department.
 */
public class CommunalGroupCrudTest
{
    @Test
    public void groupsAreAddedListedSearchedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/address/coumunalgroupcrud";

        admin.post(url + "/save", "entity.groupName", "同事组");
        assertEquals(200, admin.getStatus());
        admin.post(url + "/save", "entity.groupName", "客户组");

        String list = admin.get(url);
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("同事组") && list.contains("客户组"));

        // The search matches part of a name: the term 客户 finds 客户组 and leaves 同事组 out.
        String found = admin.get(url + "/showList?groupName=" + java.net.URLEncoder.encode("客户", "UTF-8"));
        assertTrue(found, found.contains("客户组"));
        assertFalse(found, found.contains("同事组"));

        String key = admin.post(url + "/save", "entity.groupName", "临时组").trim();
        assertTrue(admin.get(url).contains("临时组"));
        // deleteAll takes the saved group's key and answers 1 for that single key; the two other
        // groups must remain listed.
        assertEquals("1", admin.post(url + "/deleteAll", "keys", key).trim());
        list = admin.get(url);
        assertFalse(list, list.contains("临时组"));
        assertTrue(list, list.contains("同事组") && list.contains("客户组"));
    }
}
