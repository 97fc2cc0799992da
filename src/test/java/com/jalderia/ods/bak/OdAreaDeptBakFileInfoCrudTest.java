/*
 * Checks that a backup's file list shows only that backup's files. Two department-1 file records
 * are stored under neighbouring backIds, and the page for the first must link only its own
 * download.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The files of one area backup: one row per department, with a download link once its zip exists.
 */
public class OdAreaDeptBakFileInfoCrudTest
{
    @Test
    public void filesOfTheBackupAreListed() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        // Clock millis mod 1,000,000 plus 2,000,000 gives an id from 2,000,000 to 2,999,999; for
        // example, millis ending 678,901 give 2,678,901.
        int backId = (int) (System.currentTimeMillis() % 1000000) + 2000000;
        OdAreaDeptBakFileInfo info = new OdAreaDeptBakFileInfo();
        info.setBackId(backId);
        info.setDeptId(1);
        info.setFilePath("bak/area/" + backId + "/1.zip");
        info.setCreateTime(new Date());
        dao.add(info);
        OdAreaDeptBakFileInfo other = new OdAreaDeptBakFileInfo();
        // The record at backId + 1 is the one the page must filter out.
        other.setBackId(backId + 1);
        other.setDeptId(1);
        other.setFilePath("bak/area/" + (backId + 1) + "/1.zip");
        dao.add(other);

        String list = AppServer.admin().get("/ods/bak/areaDept/fileInfo?backId=" + backId);

        // Download links take the form /ods/bak/areaDept/{backId}/{deptId}/down.
        assertTrue(list, list.contains("/ods/bak/areaDept/" + backId + "/1/down"));
        assertFalse(list, list.contains("/ods/bak/areaDept/" + (backId + 1) + "/1/down"));
    }
}
