/*
 * Checks that saving the ledger config for a chosen business makes exactly one ledger for it with
 * creator 1. It also checks that the ledger list of department 1 then shows the business's name.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.platform.commons.Tools;

import java.util.List;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Business ledgers: the user picks businesses and gets one ledger for each, listed under his department.
 */
public class OaBusinessLedgerCrudTest
{
    @Test
    public void ledgersAreMadeForTheChosenBusinesses() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        BusinessModel business = new BusinessModel();
        business.setBusinessName("台账业务" + System.nanoTime());
        business.setDeptId(1);
        dao.add(business);
        AppServer.Client admin = AppServer.admin();

        // ids carries the business id as text; since only one id is posted, the save must make
        // exactly one ledger.
        admin.post("/oa/businessLedger/crud/saveOaLedgerConfigList", "ids", business.getBusinessId().toString());
        assertEquals(200, admin.getStatus());

        List<OaBusinessLedger> ledgers = dao.oqlQuery("select l from OaBusinessLedger l where businessId=:1",
                OaBusinessLedger.class, business.getBusinessId());
        assertEquals(1, ledgers.size());
        // The creator is 1, the same user id the admin client's other records carry, so the ledger
        // belongs to the requesting user.
        assertEquals(Integer.valueOf(1), ledgers.get(0).getCreator());
        String list = admin.get("/oa/businessLedger/crud?deptId=1");
        assertTrue(list, list.contains(business.getBusinessName()));
    }
}
