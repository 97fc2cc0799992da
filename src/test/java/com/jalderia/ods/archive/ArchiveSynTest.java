/*
 * Stores an archive, a sync for department 1 and the item linking them through GeneralDao, then
 * posts the sync's start action as the administrator. After that, the sync and its item must both
 * be marked syned, and the ArchiveSynProgressInfo progress must report a percentage of 1.0.
 */
package com.jalderia.ods.archive;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sending archived files to the archive system: the sync page sends a sync's items and reports its
 * progress through ArchiveSynProgressInfo.
 */
public class ArchiveSynTest
{
    @Test
    public void synSendsTheItemsAndReportsProgress() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        Archive archive = new Archive();
        archive.setTitle("归档文件" + System.nanoTime());
        archive.setDocTime(new Date());
        archive.setDeptId(1);
        dao.add(archive);
        ArchiveSyn syn = new ArchiveSyn();
        syn.setDeptId(1);
        syn.setUserId(1);
        syn.setCreateTime(new Date());
        dao.add(syn);
        ArchiveSynItem item = new ArchiveSynItem();
        item.setSynId(syn.getSynId());
        item.setArchiveId(archive.getArchiveId());
        dao.add(item);

        AppServer.Client admin = AppServer.admin();
        // The flags are read straight after this request, so the send must be finished by the time
        // it answers.
        admin.post("/ods/archive/syn/" + syn.getSynId() + "/start");
        assertEquals(200, admin.getStatus());

        assertEquals(Boolean.TRUE, dao.load(ArchiveSyn.class, syn.getSynId()).getSyned());
        // The item is loaded by its two-part key of synId and archiveId.
        assertEquals(Boolean.TRUE, dao.load(ArchiveSynItem.class, syn.getSynId(), archive.getArchiveId()).getSyned());
        String progress = admin.get("/net/cyan/arachne/progress?type=ArchiveSynProgressInfo");
        // With its single item sent, the sync's progress must be complete at 1.0.
        assertTrue(progress, progress.contains("\"percentage\":1.0"));
    }
}
