/*
 * Runs the area backup job against a small HTTP server on this machine, started once for the
 * class, with its address put in the client's url setting. The server records each request's
 * method and URI in REQUESTS and answers every request with the JSON held in answer, which each
 * test sets before running the job. One test checks that the job records a new auto login for user
 * 1 and sends that login's id to the build path. The other checks that a failure answer's message
 * reaches the com.jalderia logger while the job returns normally.
 */
package com.jalderia.ods.bak;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.Login;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The nightly area backup job: it signs in as the first user and asks the area backup server (an outside server,
 * here a small HTTP server on this machine that the client's url setting points at) to build the pending backups
 * under that login.
 */
public class OdAreaDeptBakJobTest
{
    private static final String URL_SETTING = OdAreaDeptBakClient.class.getName() + ".url";

    private static HttpServer backupServer;

    /**
     * Copy-on-write, because the handler adds entries on server threads while the test thread
     * reads them.
     */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    /**
     * Volatile, so the server threads see the answer the test thread set last.
     */
    private static volatile String answer;

    @BeforeClass
    public static void startBackupServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below for the url.
        backupServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backupServer.createContext("/", exchange ->
        {
            REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // answer must be set before any request arrives, and each test sets it before running
            // the job.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backupServer.start();
        System.setProperty(URL_SETTING, "http://127.0.0.1:" + backupServer.getAddress().getPort());
    }

    @AfterClass
    public static void stopBackupServer()
    {
        System.clearProperty(URL_SETTING);
        // The property is cleared before the server stops, so no later code is pointed at a closed
        // port.
        backupServer.stop(0);
    }

    @Test
    public void jobAsksTheBackupServerUnderTheLoginItRecords() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        String query = "select l from Login l where loginMethod='auto' and userId=1 order by loginTime";
        // Counting the auto logins first lets the test demand exactly one new one, whatever
        // earlier tests left.
        int before = dao.oqlQuery(query, Login.class).size();
        answer = "{\"code\":\"0\",\"msg\":\"success\"}";

        BeanContainer.getContainer().create(OdAreaDeptBakJob.class).run();

        List<Login> logins = dao.oqlQuery(query, Login.class);
        assertEquals(before + 1, logins.size());
        // The query orders by loginTime, so the last entry is the login made by this run.
        Login login = logins.get(logins.size() - 1);
        assertEquals(Integer.valueOf(1), login.getDeptId());
        String request = REQUESTS.get(REQUESTS.size() - 1);
        // The last request must be a GET to the build path that carries that login's id.
        assertTrue(request, request.startsWith("GET /v1/od/bak/createAreaBak?") && request.contains(login.getLoginId()));
    }

    @Test
    public void failureAnswerIsLoggedNotThrown() throws Exception
    {
        AppServer.url("/");
        // Code 1 with a message marks a failed build, and that message must appear in the log.
        answer = "{\"code\":\"1\",\"msg\":\"辖区备份失败\"}";
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                logged.add(String.valueOf(record.getMessage()));
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // Handlers on com.jalderia also receive records from loggers named below it, and finally
        // removes the handler so it does not outlive the test.
        Logger logger = Logger.getLogger("com.jalderia");
        logger.addHandler(handler);
        try
        {
            BeanContainer.getContainer().create(OdAreaDeptBakJob.class).run();
        }
        finally
        {
            logger.removeHandler(handler);
        }

        assertTrue(logged.toString(), logged.contains("辖区备份失败"));
    }
}
