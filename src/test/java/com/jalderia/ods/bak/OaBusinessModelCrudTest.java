/*
 * Checks that the ledger business picker hides businesses already bound to a ledger. Two
 * department-1 businesses share a unique name prefix, and only one of them gets a ledger. A list
 * filtered by that prefix must then show the free business alone.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The business picker of the ledgers: it offers only the businesses that have no ledger yet.
 */
public class OaBusinessModelCrudTest
{
    @Test
    public void onlyBusinessesWithoutLedgerAreOffered() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        // The shared prefix lets one name filter catch both businesses and nothing from other
        // runs.
        String prefix = "选择业务" + System.nanoTime();
        BusinessModel free = new BusinessModel();
        free.setBusinessName(prefix + "甲");
        free.setDeptId(1);
        dao.add(free);
        BusinessModel used = new BusinessModel();
        used.setBusinessName(prefix + "乙");
        used.setDeptId(1);
        dao.add(used);
        OaBusinessLedger ledger = new OaBusinessLedger();
        ledger.setBusinessId(used.getBusinessId());
        ledger.setDeptId(1);
        ledger.setCreateTime(new Date());
        dao.add(ledger);

        // The prefix holds Chinese characters, so it is URL-encoded as UTF-8 before going into the
        // query string.
        String list = AppServer.admin().get("/oa/businessModel/crud/showList?deptId=1&businessName="
                + java.net.URLEncoder.encode(prefix, "UTF-8"));

        assertTrue(list, list.contains(free.getBusinessName()));
        // The used business matches the name filter too, so its absence can only come from its
        // ledger.
        assertFalse(list, list.contains(used.getBusinessName()));
    }
}
