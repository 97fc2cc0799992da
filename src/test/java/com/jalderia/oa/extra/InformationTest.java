/*
 * Saves a registration through the information service's remote URL as the administrator, user 1,
 * then checks the stored row through the DAO. A second test checks the information page that lists
 * such rows.
 */
package com.jalderia.oa.extra;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Registered information: a user saves his unit's contact through the information service, and the
 * information page lists it with who registered it.
 */
public class InformationTest
{
    @Test
    public void serviceSavesTheUsersInformation() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String answer = admin.post("/com/jalderia/oa/extra/InformationService/saveInformation",
                "information.deptName", "登记单位甲", "information.userName", "联系人甲", "information.phone", "020-1234");
        // The service answers with the literal text true when the save succeeds.
        assertEquals("true", answer);

        Information stored = Tools.getBean(InformationDao.class).getInformationByUserId(1);
        assertEquals("登记单位甲", stored.getDeptName());
        assertEquals("020-1234", stored.getPhone());
        // Department and creation time are not posted, so the service fills them; the department
        // comes out as 1, the administrator's.
        assertEquals(Integer.valueOf(1), stored.getDeptId());
        assertNotNull(stored.getCreatTime());
    }

    @Test
    public void pageListsTheRegisteredInformation() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/com/jalderia/oa/extra/InformationService/saveInformation", "information.deptName", "登记单位乙",
                "information.userName", "联系人乙", "information.phone", "020-5678");

        String list = admin.get("/oa/extra/informationcrud");
        assertEquals(200, admin.getStatus());
        // Besides the posted fields, the row shows the registering user's name (管理员) and the
        // department name (本单位).
        assertTrue(list, list.contains("登记单位乙") && list.contains("020-5678") && list.contains("管理员")
                && list.contains("本单位"));
    }
}
