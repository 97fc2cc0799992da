/*
 * Drives the work ledger pages through AppServer clients and reads the results back through
 * LedgerDao. One test saves two jobs, searches by part of a name, has a second user resave a job,
 * then finishes it. The other test stores a flow instance directly, relates it to a new ledger
 * through the worksheet page, reads the relation back and deletes it. The ledger helper ties page
 * actions to stored rows by exact job name.
 */
package com.jalderia.oa.ledger;

import com.jalderia.AppServer;
import com.jalderia.oa.ledger.dao.LedgerDao;
import com.jalderia.oa.ledger.entity.DocumentRelation;
import com.jalderia.oa.ledger.entity.FinishState;
import com.jalderia.oa.ledger.entity.Ledger;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganData;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The work ledger: jobs given to a department and a person, searched and finished, with the documents of the
 * flows they relate to.
 */
public class LedgerTest
{
    private static Ledger ledger(String jobName) throws Exception
    {
        List<Ledger> found = Tools.getBean(LedgerDao.class)
                .oqlQuery("select l from Ledger l where l.jobName=:1", jobName);
        // The lookup fails unless exactly one ledger has this name, so later assertions refer to a
        // single record.
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void jobsAreAddedSearchedAndFinished() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/ledger/ledgercrud";
        admin.post(url + "/save", "entity.jobName", "整理档案", "entity.deptId", "1", "entity.userId", "1",
                "entity.state", "PROCESSING", "entity.startDate", "2026-12-01", "entity.endDate", "2026-12-31");
        assertEquals(200, admin.getStatus());
        // This second job's name lacks the search term, so the list below must leave it out.
        admin.post(url + "/save", "entity.jobName", "年度总结", "entity.state", "NOTSTART");

        // The search text is URL-encoded as UTF-8. The list must show the matching job together
        // with the department and user texts for its ids.
        String found = admin.get(url + "/showList?jobName=" + URLEncoder.encode("档案", "UTF-8"));
        assertTrue(found, found.contains("整理档案") && found.contains("本单位") && found.contains("管理员"));
        assertFalse(found, found.contains("年度总结"));

        Ledger job = ledger("整理档案");
        // The creator is the admin who first saved the job.
        assertEquals(Integer.valueOf(1), job.getCreatorId());
        // A different user resaves the existing ledger by its id, and the creator must still be 1.
        // The edit therefore must not overwrite the creator with the editor.
        AppServer.Client editor = OrganData.signIn(OrganData.user("台账编辑人", "", 1));
        editor.post(url + "/save", "entity.ledgerId", job.getLedgerId().toString(), "entity.jobName", "整理档案",
                "entity.state", "PROCESSING");
        assertEquals(200, editor.getStatus());
        assertEquals(Integer.valueOf(1), ledger("整理档案").getCreatorId());
        // Finishing must set both the FINISHED state and a finished date, as the next checks read
        // back.
        admin.post(url + "/finishLedger", "ledgerId", job.getLedgerId().toString());
        job = ledger("整理档案");
        assertEquals(FinishState.FINISHED, job.getState());
        assertNotNull(job.getFinishedDate());
    }

    @Test
    public void flowDocumentsAreRelatedToAJob() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        LedgerDao dao = Tools.getBean(LedgerDao.class);
        OdFlowInstance instance = new OdFlowInstance();
        instance.setInstanceId(9900001L);
        instance.setTitle("关于台账的请示");
        instance.setType("receive");
        dao.add(instance);

        // The response body is the id of the ledger the document was saved into, and it is used as
        // ledgerId below.
        String ledgerId = admin.post("/oa/ledger/worksheet/saveDocument", "instanceId",
                instance.getInstanceId().toString(), "stepId", "3", "type", "receive");
        assertEquals(200, admin.getStatus());
        String relation = admin.post("/oa/ledger/ledgercrud/fillName", "ledgerId", ledgerId);
        // The relation text must carry the instance title and the step id as a quoted string.
        assertTrue(relation, relation.contains("关于台账的请示") && relation.contains("\"stepId\":\"3\""));

        DocumentRelation stored = dao.getLastDocumentRelation(Integer.valueOf(ledgerId));
        admin.post("/oa/ledger/ledgercrud/deleteDocumentRelation", "drId", stored.getDrId().toString());
        // With its only relation deleted, the ledger has no last relation left.
        assertNull(dao.getLastDocumentRelation(Integer.valueOf(ledgerId)));
    }
}
