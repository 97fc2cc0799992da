/*
 * Checks the area backup request page. The add form must offer RECEIVE and a status select. Saving
 * a named request must store exactly one backup with creator 1, still counted as unsynced, and the
 * list must then show it.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.util.List;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The area backup requests page: a user asks for a backup, which is stored as his, waiting for the job.
 */
public class OdAreaDeptBakCrudTest
{
    @Test
    public void backupRequestIsStoredForTheUserAndListed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String name = "辖区备份" + System.nanoTime();
        String add = admin.get("/ods/bak/areaDept/add");
        assertTrue(add, add.contains("<option value=\"RECEIVE\">收文</option>") && add.contains("<select name="
                + "\"entity.odDeptBakStatus\""));

        // Only the name and period are posted, so the type and status take whatever the save
        // leaves by default.
        admin.post("/ods/bak/areaDept/save", "entity.backName", name, "entity.startTime", "2026-01-01",
                "entity.endTime", "2026-06-30");
        assertEquals(200, admin.getStatus());

        GeneralDao dao = Tools.getBean(GeneralDao.class);
        List<OdAreaDeptBak> baks = dao.oqlQuery("select b from OdAreaDeptBak b where backName=:1", OdAreaDeptBak.class, name);
        assertEquals(1, baks.size());
        assertEquals(Integer.valueOf(1), baks.get(0).getCreator());
        // A null or zero synFlag marks a backup the job has yet to build, so the new one must be
        // among them.
        assertTrue(dao.oqlQuery("select backId from OdAreaDeptBak where (synFlag is null or synFlag = 0)")
                .contains(baks.get(0).getBackId()));
        String list = admin.get("/ods/bak/areaDept");
        assertTrue(list, list.contains(name));
    }
}
