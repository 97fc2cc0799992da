/*
 * Checks the ledger item editor. A form with one FInput named title on page main is stored, and
 * the add page must show main_title unticked in its component map. Saves with a map keyed
 * page_field must keep the true entries as items and drop the false ones. This must also hold for
 * a field name that itself holds an underscore.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.form.FormDao;
import com.jalderia.platform.form.FormInfo;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ledger items: on a stored form the user ticks the fields a ledger records; ticked ones are kept, unticked dropped.
 */
public class OaBusinessLedgerItemCrudTest
{
    @Test
    public void tickedFieldsOfTheFormAreKeptForTheLedger() throws Exception
    {
        AppServer.url("/");
        OaBusinessLedgerDao dao = Tools.getBean(OaBusinessLedgerDao.class);
        BusinessModel business = new BusinessModel();
        business.setBusinessName("台账业务" + System.nanoTime());
        business.setDeptId(1);
        dao.add(business);
        OaBusinessLedger ledger = new OaBusinessLedger();
        ledger.setBusinessId(business.getBusinessId());
        ledger.setDeptId(1);
        ledger.setCreator(1);
        dao.add(ledger);
        FormInfo form = new FormInfo();
        form.setFormName("台账表单" + System.nanoTime());
        form.setDeptId(1);
        form.setPublished(true);
        // Map keys join the page name and the component name with an underscore, so this form
        // gives main_title.
        form.setForm("<form><page name=\"main\"><component type=\"FInput\" name=\"title\"/></page></form>".toCharArray());
        form.setUpdateTime(new Date());
        Tools.getBean(FormDao.class).add(form);
        AppServer.Client admin = AppServer.admin();

        String components = admin.get("/oa/businessLedgerItem/crud/add?formId=" + form.getFormId() + "&ledgerId="
                + ledger.getLedgerId());
        assertEquals(components, 200, admin.getStatus());
        // The map reaches the page HTML-escaped, hence the &quot; around the key; false shows the
        // field is not yet an item of this ledger.
        assertTrue(components, components.contains("&quot;main_title&quot;:false")
                && components.contains("name=\"entity.fieldName\""));
        // The map ticks main_title and main_sendDate and leaves main_remark false; sendDate is not
        // on the form, so the stored items follow the map's keys.
        admin.post("/oa/businessLedgerItem/crud/save", "ledgerId", ledger.getLedgerId().toString(),
                "entity.ledgerId", ledger.getLedgerId().toString(), "entity.formName", "main",
                "entity.fieldName", "title",
                "selectedOaBusinessComponentMap", "{\"main_title\":true,\"main_sendDate\":true,\"main_remark\":false}");
        assertEquals(200, admin.getStatus());

        List<OaBusinessLedgerItem> items = dao.getOaBusinessLedgerItemById(ledger.getLedgerId());
        // The two true entries give two items, and the false main_remark is left out.
        assertEquals(2, items.size());
        assertEquals(1, items.stream().filter(i -> "sendDate".equals(i.getFieldName())).count());

        // a field whose name holds "_" is kept whole
        admin.post("/oa/businessLedgerItem/crud/save", "ledgerId", ledger.getLedgerId().toString(),
                "entity.ledgerId", ledger.getLedgerId().toString(), "entity.formName", "main",
                "entity.fieldName", "send_date", "selectedOaBusinessComponentMap", "{\"main_send_date\":true}");
        // The items from the first save remain, so the count grows from 2 to 3 instead of being
        // replaced.
        items = dao.getOaBusinessLedgerItemById(ledger.getLedgerId());
        assertEquals(3, items.size());
        // The key main_send_date must come back as field send_date, so only the first underscore
        // may separate the page from the field.
        assertEquals(1, items.stream().filter(i -> "send_date".equals(i.getFieldName())).count());
    }
}
