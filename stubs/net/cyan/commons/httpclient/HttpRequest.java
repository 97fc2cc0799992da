// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.IOUtils;

/**
 * A request being prepared: headers, query parameters, redirect policy; {@link #connect} sends it.
 * Cookies are kept by the owning {@link HttpClient}.
 */
public class HttpRequest
{
    private final HttpClient client;

    private final String url;

    private final String method;

    private final Map<String, String> headers = new LinkedHashMap<>();

    private final List<String[]> parameters = new ArrayList<>();

    private boolean followRedirects = true;

    public HttpRequest(HttpClient client, String url, String method)
    {
        this.client = client;
        this.url = url;
        this.method = method == null ? "GET" : method.toUpperCase();
    }

    public void addHeader(String name, String value)
    {
        headers.put(name, value);
    }

    /**
     * Adds a parameter to the query string.
     */
    public void addParameter(String name, String value)
    {
        parameters.add(new String[]{name, value});
    }

    public void setFollowRedirects(boolean followRedirects)
    {
        this.followRedirects = followRedirects;
    }

    public HttpResponse connect() throws IOException
    {
        return connect(null);
    }

    public HttpResponse connect(HttpContent content) throws IOException
    {
        StringBuilder address = new StringBuilder(url);
        for (String[] p : parameters)
        {
            address.append(address.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(followRedirects);
        client.addCookies(connection);
        for (Map.Entry<String, String> entry : headers.entrySet())
            connection.setRequestProperty(entry.getKey(), entry.getValue());

        if (content != null)
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", content.getContentType());
            try (OutputStream out = connection.getOutputStream())
            {
                content.write(out);
            }
        }

        int status = connection.getResponseCode();
        client.keepCookies(connection);
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] body = in == null ? new byte[0] : IOUtils.streamToBytes(in);
        if (in != null)
            in.close();

        return new HttpResponse(status, connection.getHeaderFields(), body);
    }
}
