/*
 * Inserts four receives for department 1, each sent from department 1, with fixed dates and
 * states, then asks the statistics page for March of that year. Only the two accepted receives
 * dated within the period are expected in the counts. The unaccepted March receive and the
 * accepted May receive are both left out.
 */
package com.jalderia.ods.stat;

import java.text.SimpleDateFormat;

import com.jalderia.AppServer;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The department receive statistics: documents the user's department received in a period are counted by the
 * sending department.
 */
public class DeptReceiveStatTest
{
    /**
     * Every receive has the same title and source department 1; the date is parsed as yyyy-MM-dd
     * in the default time zone.
     */
    private static void addReceive(String sendTime, ReceiveState state) throws Exception
    {
        ReceiveBase receive = new ReceiveBase();
        receive.setTitle("统计来文ST");
        receive.setDeptId(1);
        receive.setSourceDeptId(1);
        receive.setState(state);
        receive.setSendTime(new SimpleDateFormat("yyyy-MM-dd").parse(sendTime));
        Tools.getBean(DeptStatDao.class).add(receive);
    }

    @Test
    public void receivedDocumentsAreCountedBySendingDepartment() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addReceive("2001-03-05", ReceiveState.accepted);
        addReceive("2001-03-06", ReceiveState.accepted);
        addReceive("2001-03-07", ReceiveState.noAccepted);
        addReceive("2001-05-07", ReceiveState.accepted);

        String stat = admin.get("/ods/stat/deptstat?start=2001-03-01&end=2001-03-31");
        assertEquals(stat, 200, admin.getStatus());
        // The total is checked both in the rendered span and in the page's HTML-escaped data,
        // which must contain received equal to 2.
        assertTrue(stat, stat.contains("<span id=\"receiveAll\">2</span>") && stat.contains("&quot;received&quot;:2"));
    }
}
