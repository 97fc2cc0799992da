/*
 * Exercises secret deletion of received documents. A ReceiveBase row for department 1 is inserted,
 * found through the list page by type 3 and part of its title, deleted by its key, and then
 * confirmed gone from the DAO. The first test uses an accepted receive and also finds its title in
 * the secret delete log. The second uses a receive that has not been accepted and has no receiver.
 */
package com.jalderia.ods.secretdelete;

import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Secret deletion: a department's received documents are found by title, deleted with their records, and the
 * deletion is listed in the secret delete log.
 */
public class SecretDeleteTest
{
    @Test
    public void receivedDocumentIsFoundDeletedAndLogged() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiveBase receive = new ReceiveBase();
        receive.setTitle("涉密来文SD1");
        receive.setDeptId(1);
        receive.setState(ReceiveState.accepted);
        receive.setReceiver(1);
        receive.setSendTime(new Date());
        SecretDeleteDao dao = Tools.getBean(SecretDeleteDao.class);
        dao.add(receive);

        // deptIds=1 and type=3 are the list arguments under which these receives are found; the
        // title filter is a part of the stored title.
        String found = admin.get("/ods/secret/delete/page/showList?deptIds=1&type=3&title="
                + java.net.URLEncoder.encode("来文SD1", "UTF-8"));
        assertEquals(found, 200, admin.getStatus());
        assertTrue(found, found.contains("涉密来文SD1"));

        // The delete key is "REC" followed by the receive id.
        admin.post("/ods/secret/delete/page/deleteSecret", "keys", "REC" + receive.getReceiveId());
        assertEquals(200, admin.getStatus());
        assertNull(dao.get(ReceiveBase.class, receive.getReceiveId()));

        // The log must still show the title after the receive row itself has been deleted.
        String log = admin.get("/ods/secret/delete/log/page");
        assertEquals(log, 200, admin.getStatus());
        assertTrue(log, log.contains("涉密来文SD1"));
    }

    @Test
    public void receiveNotYetAcceptedIsListedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiveBase receive = new ReceiveBase();
        receive.setTitle("涉密未收SD2");
        receive.setDeptId(1);
        // No receiver is set and the state is noAccepted, yet the row is still expected to be
        // listed and deleted like an accepted one.
        receive.setState(ReceiveState.noAccepted);
        receive.setSendTime(new Date());
        SecretDeleteDao dao = Tools.getBean(SecretDeleteDao.class);
        dao.add(receive);

        String found = admin.get("/ods/secret/delete/page/showList?deptIds=1&type=3&title="
                + java.net.URLEncoder.encode("未收SD2", "UTF-8"));
        assertTrue(found, found.contains("涉密未收SD2"));

        admin.post("/ods/secret/delete/page/deleteSecret", "keys", "REC" + receive.getReceiveId());
        assertEquals(200, admin.getStatus());
        assertNull(dao.get(ReceiveBase.class, receive.getReceiveId()));
    }
}
