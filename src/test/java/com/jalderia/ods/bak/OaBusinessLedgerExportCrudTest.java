/*
 * Runs a ledger export from end to end. A published form with no components is bound to a new send
 * business, one send flow is started, and its form body gets a value in main.subject that is
 * unique to this run. A ledger for that business records that one field. The admin then saves an
 * export over a wide period, asks for its zip to be built, checks that a path was stored, and
 * downloads the file, which must contain the value.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.FormDao;
import com.jalderia.platform.form.FormInfo;
import com.jalderia.platform.form.SystemFormContext;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Ledger exports: the user records an export of a ledger for a period, builds its spreadsheet from the form data
 * of the department's documents of that business, and downloads it.
 */
public class OaBusinessLedgerExportCrudTest
{
    @Test
    public void theLedgerFieldsOfTheDocumentsAreExported() throws Exception
    {
        AppServer.url("/");
        String name = "台账导出" + System.nanoTime();
        FormInfo form = new FormInfo();
        form.setFormName(name);
        form.setDeptId(1);
        form.setPublished(true);
        // The form declares no components; the value is written straight into the form data below,
        // under the page and field pair that the ledger item names.
        form.setForm("<form/>".toCharArray());
        form.setUpdateTime(new Date());
        Tools.getBean(FormDao.class).add(form);
        BusinessModel business = OdFlowTestData.business(name, "send");
        business.setFormId(form.getFormId());
        // The form id is set after OdFlowTestData.business has stored the business, so the
        // business is saved again before the flow is started.
        OdFlowTestData.dao().update(business);
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", name);
        SystemFlowInstance instance = OdFlowTestData.dao().get(SystemFlowInstance.class, flow.getInstanceId());
        SystemFormContext body = FormApi.getFormContext(instance.getBodyId());
        // Suffixing the body id makes the value unique to this flow, so the final check cannot
        // pass on data from another flow.
        body.getFormData().setValue("main.subject", "LEDGERVALUE" + instance.getBodyId());
        FormApi.saveFormBody(body);
        OaBusinessLedgerDao dao = Tools.getBean(OaBusinessLedgerDao.class);
        OaBusinessLedger ledger = new OaBusinessLedger();
        ledger.setBusinessId(business.getBusinessId());
        ledger.setDeptId(1);
        ledger.setCreator(1);
        dao.add(ledger);
        OaBusinessLedgerItem item = new OaBusinessLedgerItem();
        item.setLedgerId(ledger.getLedgerId());
        // Page main and field subject together name the main.subject value written above; any
        // other pair would leave that value out of the export.
        item.setFormName("main");
        item.setFieldName("subject");
        dao.add(item);
        AppServer.Client admin = AppServer.admin();
        // the ledger is chosen by its business's name
        String add = admin.get("/oa/businessLedgerExport/crud/add");
        assertTrue(add, add.contains("<option value=\"" + ledger.getLedgerId() + "\">" + name + "</option>"));

        // The period from 2020 to 2099 takes in a flow started today whatever the run date, and
        // deptId 1 matches the flow's department.
        admin.post("/oa/businessLedgerExport/crud/save", "entity.exportName", name,
                "entity.ledgerId", ledger.getLedgerId().toString(), "entity.deptId", "1",
                "entity.startTime", "2020-01-01", "entity.endTime", "2099-01-01");
        assertEquals(200, admin.getStatus());
        List<OaBusinessLedgerExport> exports = dao.oqlQuery(
                "select e from OaBusinessLedgerExport e where exportName=:1", OaBusinessLedgerExport.class, name);
        assertEquals(1, exports.size());
        assertEquals(Integer.valueOf(1), exports.get(0).getCreator());
        // The export is found by its unique name to get its id, which createZip takes as ids.
        Integer id = exports.get(0).getId();
        admin.post("/oa/businessLedgerExport/crud/createZip", "ids", id.toString());
        assertEquals(200, admin.getStatus());

        // Building the zip must store the export's file path before the download is tried.
        assertNotNull(dao.getOaBusinessLedgerExport(id).getPath());
        String file = admin.get("/oa/businessLedgerExport/" + id + "/down");
        assertEquals(200, admin.getStatus());
        // The downloaded file is read as text, so the unique value can be searched for directly.
        assertTrue(file.contains("LEDGERVALUE" + instance.getBodyId()));
    }
}
