package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.Login;

import java.util.List;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The nightly area backup job: it signs in as the first user and asks the backup service (an outside
 * node, not reached here) to build the pending backups under that login.
 */
public class OdAreaDeptBakJobTest
{
    @Test
    public void jobRecordsTheLoginItHandsToTheBackupService() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        String query = "select l from Login l where loginMethod='auto' and userId=1";
        int before = dao.oqlQuery(query, Login.class).size();

        BeanContainer.getContainer().create(OdAreaDeptBakJob.class).run();

        List<Login> logins = dao.oqlQuery(query, Login.class);
        assertEquals(before + 1, logins.size());
        assertEquals(Integer.valueOf(1), logins.get(logins.size() - 1).getDeptId());
    }
}
