/*
 * Tests call url or a Client method. The first call boots Jetty on the webapp, and every later
 * call reuses the same server, port and in-memory database, so data written by one test is visible
 * to the next. Client replays the cookies it has collected on each request and keeps the status,
 * headers and body of the latest response for its getters.
 */
package com.jalderia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the application once for all tests as `mvn jetty:run` does (src/main/webapp with its web.xml), on an
 * in-memory database and with the scheduled jobs off, and talks to it over HTTP like a browser.
 */
public final class AppServer
{
    /**
     * Static and shared by every test in the JVM; it is null until the first url call and is not
     * stopped here.
     */
    private static Server server;

    private static int port;

    private AppServer()
    {
    }

    /**
     * The application's address, starting it on first use.
     */
    public static synchronized String url(String path) throws Exception
    {
        // Because the method is synchronized, the check and the startup run only once, even when
        // tests run in parallel.
        if (server == null)
        {
            // Set before start so the webapp sees them while starting. The H2 database lives in
            // memory in MySQL mode, DB_CLOSE_DELAY=-1 keeps it alive while no connection is open,
            // and LOCK_TIMEOUT waits up to 10000 ms for a lock.
            System.setProperty("jdbc.url", "jdbc:h2:mem:oatest;MODE=MySQL;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
            System.setProperty("jobs.scheduled", "false");
            server = new Server(0);
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            // Classes on the test classpath are preferred over the webapp's own.
            context.setParentLoaderPriority(true);
            // A failure while the webapp starts is thrown from start() instead of leaving a server
            // that answers with errors.
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
            port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return "http://localhost:" + port + path;
    }

    /**
     * A browser: keeps the session cookies between requests.
     */
    public static class Client
    {
        /**
         * Maps cookie name to value; a later Set-Cookie with the same name replaces the value but
         * keeps its place in the header order.
         */
        private final Map<String, String> cookies = new LinkedHashMap<>();

        private int status;

        private HttpURLConnection connection;

        /**
         * Replaced only when a response body is read; after a redirect or an empty reply it still
         * holds the previous bytes.
         */
        private byte[] body;

        public int getStatus()
        {
            return status;
        }

        /**
         * The body of the last response as it came (a file's bytes).
         */
        public byte[] getBody()
        {
            return body;
        }

        /**
         * A header of the last response, or null.
         */
        public String getHeader(String name)
        {
            // Reads from the last connection, so call it only after a request.
            return connection.getHeaderField(name);
        }

        public String get(String path) throws Exception
        {
            return request("GET", path, null);
        }

        /**
         * Posts the name/value pairs as a form.
         */
        public String post(String path, String... params) throws Exception
        {
            StringBuilder body = new StringBuilder();
            // Pairs are read two at a time, and with an odd count the last name is dropped; for
            // example (a, 1, b) sends a=1.
            for (int i = 0; i + 1 < params.length; i += 2)
            {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            return request("POST", path, body.toString());
        }

        /**
         * Posts a multipart form as a browser's file upload does: the files (name to content) under one field,
         * then the name/value pairs.
         */
        public String upload(String path, String fileField, Map<String, byte[]> files, String... params)
                throws Exception
        {
            String boundary = "----oa" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i + 1 < params.length; i += 2)
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n"
                        + params[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> file : files.entrySet())
            {
                // Every file becomes a part under the same field name, in the map's iteration
                // order.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                        + "\"; filename=\"" + file.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                body.write(file.getValue());
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return request("POST", path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
        }

        private String request(String method, String path, String body) throws Exception
        {
            // Text bodies are sent as UTF-8 form data; a null body stays null, so a GET sends
            // nothing.
            return request(method, path, body == null ? null : body.getBytes(StandardCharsets.UTF_8),
                    "application/x-www-form-urlencoded; charset=UTF-8");
        }

        private String request(String method, String path, byte[] body, String contentType) throws Exception
        {
            connection = (HttpURLConnection) new URL(url(path)).openConnection();
            connection.setRequestMethod(method);
            // Redirects are not followed, so the caller sees the 3xx and its Location, and cookies
            // set on that response are still kept.
            connection.setInstanceFollowRedirects(false);
            if (!cookies.isEmpty())
            {
                StringBuilder cookie = new StringBuilder();
                cookies.forEach((name, value) -> cookie.append(cookie.length() > 0 ? "; " : "").append(name)
                        .append('=').append(value));
                connection.setRequestProperty("Cookie", cookie.toString());
            }
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body);
                }
            }
            status = connection.getResponseCode();
            List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null)
            {
                for (String setCookie : setCookies)
                {
                    // Keeps only the part before the first ';' and splits it at the first '=', so
                    // "JSESSIONID=abc; Path=/" stores JSESSIONID as abc and drops the attributes.
                    String pair = setCookie.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            if (status >= 300 && status < 400 && connection.getHeaderField("Location") != null)
                return "redirect:" + connection.getHeaderField("Location");
            // HttpURLConnection throws from getInputStream for 4xx and 5xx, so those bodies come
            // from the error stream.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // The error stream can be null when the reply has no body, and the result is then an
            // empty string.
            if (in == null)
                return "";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            this.body = bytes.toByteArray();
            // Decoded as UTF-8 whatever the response charset is; callers that need the bytes use
            // getBody.
            return bytes.toString("UTF-8");
        }
    }

    /**
     * A browser signed in through the login page as the first user (from WEB-INF/config/sysdata.sql).
     */
    public static Client admin() throws Exception
    {
        Client client = new Client();
        // The result of the login post is not checked here, so a failed login only shows up later
        // as a session that is not signed in.
        client.post("/login", "loginName", "admin", "password", "admin123");
        return client;
    }
}
