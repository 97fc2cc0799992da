package com.jalderia.oa.address;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.net.URLEncoder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The address book's card page: add cards to the department chosen on the left, list, search and delete them.
 */
public class CommunalAddressCardCrudTest
{
    @Test
    public void cardsAreAddedListedSearchedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/address/communalcrud";

        String zhang = admin.post(url + "/save", "deptId", "1", "entity.name", "张卡片", "entity.enterpriseName",
                "武当公司", "entity.phone", "13800000001").trim();
        assertEquals(200, admin.getStatus());
        admin.post(url + "/save", "deptId", "1", "entity.name", "李卡片", "entity.enterpriseName", "峨眉公司");

        String list = admin.get(url);
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("张卡片") && list.contains("李卡片") && list.contains("13800000001"));

        String found = admin.get(url + "/showList?enterpriseName=" + URLEncoder.encode("武当", "UTF-8"));
        assertTrue(found, found.contains("张卡片"));
        assertFalse(found, found.contains("李卡片"));

        assertEquals("1", admin.post(url + "/deleteAll", "keys", zhang).trim());
        list = admin.get(url);
        assertFalse(list, list.contains("张卡片"));
        assertTrue(list, list.contains("李卡片"));
        assertNull(Tools.getBean(CommunalAddressCardDao.class).get(CommunalAddressCard.class, Integer.valueOf(zhang)));
    }
}
