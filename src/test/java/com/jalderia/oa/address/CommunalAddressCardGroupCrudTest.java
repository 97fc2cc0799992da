/*
 * Runs the card and group pages as the administrator client. Two groups are created, a card is
 * saved into the first, and the list pages are read back after each group operation. The save
 * responses carry the new keys as their bodies, so they are trimmed and reused in later URLs. At
 * the end the card's key loads the stored card straight from its DAO.
 */
package com.jalderia.oa.address;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The address book's cards by group: a card added to a group lists under it, the group page moves the group's
 * members to another group and takes them out of it.
 */
public class CommunalAddressCardGroupCrudTest
{
    @Test
    public void cardsListByGroupAndAreMovedBetweenGroups() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String groups = "/oa/address/coumunalgroupcrud";
        String url = "/oa/address/communalgroupcrud";
        String from = admin.post(groups + "/save", "entity.groupName", "移出组").trim();
        String to = admin.post(groups + "/save", "entity.groupName", "移入组").trim();

        String card = admin.post(url + "/save", "groupId", from, "entity.name", "分组卡片").trim();
        assertEquals(200, admin.getStatus());
        String list = admin.get(url + "/showList?groupId=" + from);
        // The list of one group also shows every group's name with its card count, so the source
        // group reads (1) and the empty target reads (0).
        assertTrue(list, list.contains("分组卡片") && list.contains("移出组 (1)") && list.contains("移入组 (0)"));
        assertFalse(admin.get(url + "/showList?groupId=" + to).contains("分组卡片"));

        assertEquals("true", admin.get(groups + "/moveTo?groupId=" + from + "&newGroupId=" + to));
        assertFalse(admin.get(url + "/showList?groupId=" + from).contains("分组卡片"));
        assertTrue(admin.get(url + "/showList?groupId=" + to).contains("分组卡片"));

        assertEquals("true", admin.post(groups + "/moveOut", "groupId", to));
        assertFalse(admin.get(url + "/showList?groupId=" + to).contains("分组卡片"));
        CommunalAddressCard stored = Tools.getBean(CommunalAddressCardDao.class)
                .get(CommunalAddressCard.class, Integer.valueOf(card));
        // Taking the card out of its group clears the group but leaves the department it was saved
        // with.
        assertNull(stored.getGroupId());
        assertEquals(Integer.valueOf(1), stored.getDeptId());
    }
}
