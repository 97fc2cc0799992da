// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP client that keeps the cookies it receives (one session) and sends them back.
 */
public class HttpClient
{
    private final Map<String, String> cookies = new ConcurrentHashMap<>();

    public HttpRequest get(String url)
    {
        return new HttpRequest(this, url, "GET");
    }

    /**
     * A helper for requests to one server (e.g. "http://host:port").
     */
    public HttpHelper getHelper(String server)
    {
        return new HttpHelper(this, server);
    }

    public Map<String, String> getCookies()
    {
        return cookies;
    }

    void addCookies(HttpURLConnection connection)
    {
        if (cookies.isEmpty())
            return;

        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet())
        {
            if (buffer.length() > 0)
                buffer.append("; ");
            buffer.append(entry.getKey()).append('=').append(entry.getValue());
        }
        connection.setRequestProperty("Cookie", buffer.toString());
    }

    void keepCookies(HttpURLConnection connection)
    {
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies == null)
            return;

        for (String setCookie : setCookies)
        {
            Cookie cookie = new Cookie(setCookie);
            cookies.put(cookie.getName(), cookie.getValue());
        }
    }
}
