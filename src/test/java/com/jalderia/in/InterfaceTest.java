/*
 * Tests the interface module and offers two helpers that other tests reuse. addUser stores an
 * interface user through InterfaceDao, and grant defines a function and grants it through the
 * admin pages. The test grants the upload URL to the system's user named "interface". It then
 * posts a hand-built multipart body with the credentials in headers and finds the call in the
 * interface log.
 */
package com.jalderia.in;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The interface pages: an admin defines a function and grants it to the interface user shipped with the system
 * data, who then uploads a file through /interface/fileupload; the call shows in the interface log.
 */
public class InterfaceTest
{
    /**
     * Adds an interface user of another system in the department.
     */
    public static InterfaceUser addUser(String loginName, String password, Integer deptId) throws Exception
    {
        // The password is stored as given, and the user is read back by login name, so the caller
        // gets the stored user with its id.
        InterfaceUser user = new InterfaceUser();
        user.setLoginName(loginName);
        user.setUserName(loginName + " system");
        user.setPassword(password);
        user.setDeptId(deptId);
        InterfaceDao dao = Tools.getBean(InterfaceDao.class);
        dao.add(user);
        return dao.getUserByLoginName(loginName);
    }

    /**
     * Defines a function through its page and grants it to the user through the user-function page.
     */
    public static void grant(AppServer.Client admin, InterfaceUser user, String name, String urls) throws Exception
    {
        admin.post("/interface/function/save", "entity.functionName", name, "entity.urls", urls,
                "entity.valid", "true");
        assertEquals(200, admin.getStatus());
        // The function id is found by name. If no name matches, it stays null and toString below
        // throws; with duplicate names the last match wins.
        Integer functionId = null;
        for (InterfaceFunction f : Tools.getBean(InterfaceDao.class).getFunctions())
        {
            if (name.equals(f.getFunctionName()))
                functionId = f.getFunctionId();
        }
        // the function is chosen by its name among those the user has not been granted
        String add = admin.get("/interface/userfunction/add?userId=" + user.getUserId());
        // The option must carry exactly this id as value and the name as label, which shows the
        // function is still ungranted.
        assertTrue(add, add.contains("<option value=\"" + functionId + "\">" + name + "</option>"));
        // Grants with scopeId -1, passed through as given.
        admin.post("/interface/userfunction/save?userId=" + user.getUserId(), "entity.functionId",
                functionId.toString(), "entity.scopeId", "-1");
        assertEquals(200, admin.getStatus());
        String list = admin.get("/interface/userfunction?userId=" + user.getUserId());
        assertTrue(list, list.contains(name));
    }

    @Test
    public void grantedUserUploadsAFileAndTheCallIsLogged() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        InterfaceUser user = Tools.getBean(InterfaceDao.class).getUserByLoginName("interface");
        grant(admin, user, "上传接口tedges", "/interface/fileupload.page");

        String boundary = "----tedges";
        // A single part named "file" holding a.txt with the content "hello node". Lines end in
        // CRLF, as multipart requires, and the closing boundary ends with "--".
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello node\r\n--" + boundary + "--\r\n";
        HttpURLConnection connection =
                (HttpURLConnection) new URL(AppServer.url("/interface/fileupload.page")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("userName", "interface");
        connection.setRequestProperty("password", "interface123");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The body is written and the stream closed before the response code is read, which sends
        // the request.
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream())
        {
            in.transferTo(bytes);
        }
        // The JSON answer must report success true.
        String result = bytes.toString("UTF-8");
        assertTrue(result, result.contains("\"success\":true"));

        // The log is filtered by the user name 接口用户, URL-encoded, and must list the upload URL.
        String log = admin.get("/interface/log?userName=" + java.net.URLEncoder.encode("接口用户", "UTF-8"));
        assertEquals(200, admin.getStatus());
        assertTrue(log, log.contains("/interface/fileupload.page"));
        assertNotNull(user.getUserId());
    }
}
