/*
 * Checks three logs. The access log files on disk are read after a request. The web service
 * listener bean named logToDb is called directly and its stored CallLog row is read through
 * LogDao. The organisation operation log pages are read by type. The two first tests poll up to 50
 * times with 100 ms pauses, about five seconds, so a write that lands after the call returns is
 * still seen.
 */
package com.jalderia.platform.log;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.cyan.nest.BeanContainer;
import net.cyan.nest.ws.WebServiceCall;
import net.cyan.nest.ws.WebServiceListener;
import net.cyan.nest.ws.wsdl.WsdlOperation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The logs: the access log written by AccessLogFilter, web service calls stored by LogToDBWebServiceListener, and
 * the organisation operation log page.
 */
public class LogTest
{
    @Test
    public void accessLogFilterWritesEachRequest() throws Exception
    {
        // A random marker in the query makes the log text unique to this request.
        String marker = "tplat1" + UUID.randomUUID().toString().replace("-", "");
        AppServer.Client admin = AppServer.admin();
        admin.get("/form3page?marker=" + marker);

        // Log files are picked by a name starting with today's date, formatted as yyyy-MM-dd.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean found = false;
        for (int i = 0; i < 50 && !found; i++)
        {
            // listFiles returns null when the /accesslog directory does not exist, so the next
            // loop falls back to an empty array.
            File[] files = new File("/accesslog").listFiles((dir, name) -> name.startsWith(day));
            for (File file : files == null ? new File[0] : files)
            {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // The three checks run on the whole file, not on one line, so the marker, the path
                // and the "loginId" key may each sit on different lines.
                found |= text.contains(marker) && text.contains("/form3page") && text.contains("\"loginId\"");
            }
            Thread.sleep(100);
        }
        assertTrue("access log has no line for the request", found);
    }

    @Test
    public void webServiceCallsAreStored() throws Exception
    {
        AppServer.url("/");
        WebServiceListener listener = BeanContainer.getContainer().get(WebServiceListener.class, "logToDb");
        String address = "http://localhost/ws/tplat1-" + UUID.randomUUID();
        WebServiceCall call = new WebServiceCall(address);
        WsdlOperation operation = new WsdlOperation("getWeather");
        // beforeCall and afterCall are made in that order on the same call and operation objects;
        // the test object itself is passed as the caller, which is why the stored class name is
        // expected to be LogTest.
        listener.beforeCall(call, operation, this, "<in>请求</in>".getBytes(StandardCharsets.UTF_8));
        listener.afterCall(call, operation, this, "<out>晴</out>".getBytes(StandardCharsets.UTF_8), 200, 5);

        LogDao dao = Tools.getBean(LogDao.class);
        CallLog log = null;
        // The loop ends only once a row exists and its status is filled, because the row may be
        // found before the afterCall data reaches it.
        for (int i = 0; i < 50 && (log == null || log.getStatus() == null); i++)
        {
            Thread.sleep(100);
            List<CallLog> logs = dao.oqlQuery("from CallLog where url=:1", address);
            log = logs.isEmpty() ? null : logs.get(0);
        }
        assertTrue("no call log", log != null);
        // POST is expected although no method is passed to the listener.
        assertEquals("POST", log.getMethod());
        assertEquals(LogTest.class.getName(), log.getClassName());
        assertEquals("getWeather", log.getMethodName());
        assertEquals("<in>请求</in>", log.getReqBody());
        assertEquals("<out>晴</out>", log.getRespBody());
        assertEquals(Integer.valueOf(200), log.getStatus());
    }

    @Test
    public void orgOperationLogListsLogsOfType() throws Exception
    {
        OrgOperationLog log = new OrgOperationLog();
        log.setType("User");
        log.setTargetName("tplat1目标用户");
        // Any action will do, so the first constant is used.
        log.setOrganLogAction(OrganLogAction.values()[0]);
        log.setUserId(1);
        log.setUserName("管理员");
        log.setLogTime(new Date());
        AppServer.url("/");
        Tools.getBean(LogDao.class).add(log);

        AppServer.Client admin = AppServer.admin();
        String list = admin.get("/OrgOperationLog/showList?type=User");
        assertTrue(list, list.contains("tplat1目标用户"));
        String dept = admin.get("/OrgOperationLog/showList?type=Dept");
        // The same entry must not show up in the Dept list, which proves the type parameter
        // filters the rows.
        assertTrue(dept, !dept.contains("tplat1目标用户"));

        // The search word is Chinese, so it is URL-encoded for the query string.
        String members = admin.get("/OrgOperationLog/selectMembers?word=" + java.net.URLEncoder.encode("管理", "UTF-8")
                + "&type=User");
        assertTrue(members, members.contains("管理员"));
    }

    @Test
    public void orgOperationLogRemarkNamesTheFields() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Saving a department through the department page is expected to write a Dept operation
        // log whose remark names each field as label, a full-width colon, then the value.
        admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", "tplat3日志科", "entity.shortName", "日志科");
        assertEquals(200, admin.getStatus());

        String list = admin.get("/OrgOperationLog/showList?type=Dept");
        assertTrue(list, list.contains("名称：tplat3日志科") && list.contains("简称：日志科"));
    }
}
