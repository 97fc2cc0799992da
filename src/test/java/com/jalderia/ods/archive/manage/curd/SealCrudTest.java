package com.jalderia.ods.archive.manage.curd;

import com.jalderia.AppServer;
import com.jalderia.ods.archive.manage.entity.Seal;
import com.jalderia.platform.commons.Tools;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The archive seals page lists the stored seals (making a seal's PDF needs the office conversion service,
 * which is not reached here).
 */
public class SealCrudTest
{
    @Test
    public void storedSealsAreListed() throws Exception
    {
        AppServer.url("/");
        Seal seal = new Seal();
        seal.setSealName("归档章" + System.nanoTime());
        seal.setSealNum("Z001");
        seal.setSealType("WS");
        seal.setSealYear(2025);
        Tools.getBean(GeneralDao.class).add(seal);
        AppServer.Client admin = AppServer.admin();

        String list = admin.get("/ods/archive/manage/seal");

        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains(seal.getSealName()) && list.contains("Z001"));
    }
}
