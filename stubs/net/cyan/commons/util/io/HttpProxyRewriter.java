// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.commons.util.IOUtils;

/**
 * Forwards a servlet request to another URL and writes the answer back to the servlet response.
 * Each step is a protected method that subclasses may replace.
 */
public class HttpProxyRewriter
{
    private static final Set<String> HOP_HEADERS = new HashSet<>(Arrays.asList("connection", "keep-alive",
            "proxy-authenticate", "proxy-authorization", "te", "trailer", "transfer-encoding", "upgrade", "host",
            "content-length"));

    private final String url;

    public HttpProxyRewriter(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void rewrite(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(request.getMethod());

        for (String name : Collections.list(request.getHeaderNames()))
            copyInputHeader(name, request, connection);

        if (hasBody(request))
        {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                copyInputStream(request, connection, out);
            }
        }

        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        try
        {
            processResult(connection, in, request, response);
        }
        finally
        {
            IOUtils.close(in);
            connection.disconnect();
        }
    }

    private static boolean hasBody(HttpServletRequest request)
    {
        String method = request.getMethod();
        return "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method) || "PATCH".equalsIgnoreCase(method);
    }

    /**
     * Copies one request header, skipping hop-by-hop headers.
     */
    protected void copyInputHeader(String headerName, HttpServletRequest request, URLConnection connection)
            throws IOException
    {
        if (!HOP_HEADERS.contains(headerName.toLowerCase()))
            copyInputHeader0(headerName, request, connection);
    }

    /**
     * Copies every value of one request header.
     */
    protected void copyInputHeader0(String headerName, HttpServletRequest request, URLConnection connection)
            throws IOException
    {
        for (String value : Collections.list(request.getHeaders(headerName)))
            connection.addRequestProperty(headerName, value);
    }

    /**
     * Copies the request body; a form whose body an earlier filter already read (by asking for its parameters)
     * is written again from its parameters.
     */
    protected void copyInputStream(HttpServletRequest request, URLConnection connection, OutputStream out)
            throws IOException
    {
        InputStream in = request.getInputStream();
        byte[] first = new byte[8192];
        int n = in.read(first);
        String type = request.getContentType();
        if (n <= 0 && type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
        {
            String charset = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
            // the parameters of the url stay in the url
            List<String> query = new ArrayList<>();
            if (request.getQueryString() != null)
            {
                for (String pair : request.getQueryString().split("&"))
                    query.add(URLDecoder.decode(pair.contains("=") ? pair : pair + "=", charset));
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet())
            {
                for (String value : entry.getValue())
                {
                    if (!query.remove(entry.getKey() + "=" + value))
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), charset))
                                .append('=').append(URLEncoder.encode(value, charset));
                }
            }
            out.write(form.toString().getBytes(charset));
            return;
        }
        if (n > 0)
            out.write(first, 0, n);
        IOUtils.copyStream(in, out);
    }

    /**
     * Writes the answer: status, headers, then body.
     */
    protected void processResult(HttpURLConnection connection, InputStream in, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        setStatus(connection, response);
        copyOutputHeaders(connection, response, request);
        copyOutputStream(connection, in, response);
    }

    protected void setStatus(URLConnection connection, HttpServletResponse response) throws IOException
    {
        response.setStatus(((HttpURLConnection) connection).getResponseCode());
    }

    protected void copyOutputHeaders(URLConnection connection, HttpServletResponse response,
            HttpServletRequest request) throws IOException
    {
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet())
        {
            String name = entry.getKey();
            if (name == null || HOP_HEADERS.contains(name.toLowerCase()))
                continue;
            for (String value : entry.getValue())
                response.addHeader(name, value);
        }
    }

    protected void copyOutputStream(URLConnection connection, InputStream in, HttpServletResponse response)
            throws IOException
    {
        if (in != null)
            IOUtils.copyStream(in, response.getOutputStream());
    }
}
