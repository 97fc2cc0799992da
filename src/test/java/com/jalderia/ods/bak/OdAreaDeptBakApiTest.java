/*
 * Runs the area backup through this application's own backup path. A send document is taken
 * through its flow to the end, and a SEND backup covering today is saved. The backup job then runs
 * with the client's url set to this server. Afterwards the backup must be marked synced, its path
 * must point at its file list, and that list must show the unit's row with a download that answers
 * 200.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The area backup server's path served by this application: the nightly job, pointed at it, builds the pending
 * backups of the documents of the departments the creator's role manages, which the backup's file list shows.
 */
public class OdAreaDeptBakApiTest
{
    /**
     * The name of the system property that gives the backup client its server's base url.
     */
    private static final String URL_SETTING = OdAreaDeptBakClient.class.getName() + ".url";

    /**
     * A send document of the first department, written, signed and ended through its flow page.
     */
    private static void endedDocument(AppServer.Client admin, String title) throws Exception
    {
        // The start answer is cut down to the digits after stepId=, which the sendTo call takes as
        // the step.
        String step = admin.post("/ods/macro/start/start", "businessTag", "fw", "deptId", "1")
                .replaceAll(".*stepId=(\\d+).*", "$1");
        admin.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", "qf", "receivers", "1", "main.标题", title);
        assertEquals(200, admin.getStatus());
        // The first pass sends the document on to node fw, and the null pass ends it, so the flow
        // runs through qf and fw and then ends.
        for (String node : new String[]{"fw", null})
        {
            String todo = admin.get("/ods/flow/worksheet/showList?title=" + URLEncoder.encode(title, "UTF-8"));
            // Takes the data-key of the table row whose text holds the title; the (?:(?!</tr>).)*
            // part stops the match from running past the end of that row.
            step = todo.replaceAll("(?s).*data-key=\"(\\d+)\"[^>]*>(?:(?!</tr>).)*" + title + ".*", "$1");
            if (node != null)
                admin.post("/ods/flow/send/sendTo", "stepId", step, "nodeId", node, "receivers", "1");
            else
                admin.post("/ods/flow/send/end", "stepId", step);
            assertEquals(todo, 200, admin.getStatus());
        }
    }

    @Test
    public void jobMakesTheBackupThatItsFileListShows() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        endedDocument(admin, "辖区备份公文AB");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String name = "辖区备份AB" + System.nanoTime();
        admin.post("/ods/bak/areaDept/save", "new$", "true", "entity.backName", name, "entity.type", "SEND",
                "entity.startTime", today, "entity.endTime", today);
        assertEquals(200, admin.getStatus());
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        OdAreaDeptBak bak = dao.oqlQueryFirst("select b from OdAreaDeptBak b where backName=:1", name);

        // Setting the property points the job at this server, and finally clears it whether or not
        // the job throws.
        System.setProperty(URL_SETTING, AppServer.url(""));
        try
        {
            BeanContainer.getContainer().create(OdAreaDeptBakJob.class).run();
        }
        finally
        {
            System.clearProperty(URL_SETTING);
        }

        bak = dao.load(OdAreaDeptBak.class, bak.getBackId());
        assertEquals(Boolean.TRUE, bak.getSynFlag());
        assertEquals("/ods/bak/areaDept/fileInfo?backId=" + bak.getBackId(), bak.getPath());
        String files = admin.get(bak.getPath());
        // 本单位 labels the unit's own row, and its download link carries department 1.
        assertTrue(files, files.contains("本单位") && files.contains("/ods/bak/areaDept/" + bak.getBackId() + "/1/down"));
        admin.get("/ods/bak/areaDept/" + bak.getBackId() + "/1/down");
        assertEquals(200, admin.getStatus());
    }
}
