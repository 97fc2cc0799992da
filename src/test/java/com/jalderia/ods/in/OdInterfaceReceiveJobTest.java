/*
 * Runs the receive sync job once against a JDK HttpServer on a free local port, with
 * INTERFACE_CLIENT_URL pointed at it during the run and set back afterwards. The server logs every
 * request path and answers the receives and cancelReceives calls with one item the first time and
 * an empty list on later calls; any other path gets success true. The test then checks which paths
 * were called and what receive was stored, for which department and in what state.
 */
package com.jalderia.ods.in;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.jalderia.AppServer;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.sun.net.httpserver.HttpServer;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The receive sync job: receives fetched from the document interface (answered here by a local stand-in of the
 * other node) are stored for the department named by its uuid, acknowledged, and a cancelled one is marked so.
 */
public class OdInterfaceReceiveJobTest
{
    @Test
    public void fetchedReceivesAreStoredAcknowledgedAndCancelled() throws Exception
    {
        AppServer.url("/");
        // The uuid is the value the fetched receive gives as its deptId, so the receive must be
        // stored for this department.
        Dept dept = new Dept();
        dept.setDeptName("接口收文部门IN1");
        dept.setParentDeptId(1);
        dept.setUuid("dept-uuid-in1");
        Tools.getBean(OdInterfaceSynDao.class).add(dept);

        // Holds the request paths plus "fetched" and "cancelled" markers; the markers decide
        // whether a call gets the first answer or the empty one.
        List<String> calls = new ArrayList<>();
        String[] receives = {"{\"receives\":[{\"receiveId\":6101,\"deptId\":\"dept-uuid-in1\",\"title\":\"接口来文IN1\","
                + "\"sendNumber\":\"接发〔2026〕1号\",\"sourceDept\":\"上级单位IN1\"}]}", "{\"receives\":[]}"};
        String[] cancels = {"{\"cancelReceiveIds\":[6101]}", "{\"cancelReceiveIds\":[]}"};
        // Port 0 lets the system pick a free port, read back below from getAddress().
        HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        remote.createContext("/", exchange ->
        {
            // Removes a trailing .page, so /x/receives.page and /x/receives log the same path.
            String path = exchange.getRequestURI().getPath().replaceFirst("\\.page$", "");
            calls.add(path);
            // The first /receives call gets receives[0], since "fetched" is added only afterwards;
            // every later call gets the empty list, and cancelReceives works the same way.
            String body = path.endsWith("/receives") ? receives[calls.contains("fetched") ? 1 : 0]
                    : path.endsWith("/cancelReceives") ? cancels[calls.contains("cancelled") ? 1 : 0]
                    : "{\"success\":true}";
            calls.add(path.endsWith("/receives") ? "fetched" : path.endsWith("/cancelReceives") ? "cancelled" : "");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        });
        remote.start();
        // Kept so it can be put back; a null value is restored as an empty string.
        String url = Tools.getConfig("INTERFACE_CLIENT_URL");
        try
        {
            Tools.setConfig("INTERFACE_CLIENT_URL", "http://127.0.0.1:" + remote.getAddress().getPort());
            // Created through the bean container, so its dependencies are set, and run on this
            // thread before the checks.
            BeanContainer.getContainer().create(OdInterfaceReceiveJob.class).run();
        }
        finally
        {
            Tools.setConfig("INTERFACE_CLIENT_URL", url == null ? "" : url);
            remote.stop(0);
        }

        // Both the receive's detail and its cancel were fetched by id 6101.
        assertTrue(calls.toString(), calls.contains("/interface/ods/receive/6101/get"));
        assertTrue(calls.toString(), calls.contains("/interface/ods/receive/6101/getCancel"));
        Receive receive = Tools.getBean(OdInterfaceSynDao.class).getReceiveBySourceId("6101");
        assertNotNull(receive);
        assertEquals("接口来文IN1", receive.getReceiveBase().getTitle());
        // The stored department is the one whose uuid matched, and the cancel left the receive
        // canceled.
        assertEquals(dept.getDeptId(), receive.getReceiveBase().getDeptId());
        assertEquals(ReceiveState.canceled, receive.getReceiveBase().getState());
    }
}
