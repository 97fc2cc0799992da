// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A received response: status, headers and the whole body.
 */
public class HttpResponse
{
    private final int status;

    private final Map<String, List<String>> headers;

    private final byte[] body;

    public HttpResponse(int status, Map<String, List<String>> headers, byte[] body)
    {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus()
    {
        return status;
    }

    public String getHeader(String name)
    {
        for (Map.Entry<String, List<String>> entry : headers.entrySet())
        {
            if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty())
                return entry.getValue().get(0);
        }

        return null;
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(body);
    }

    public byte[] getBytes()
    {
        return body;
    }

    /**
     * The body decoded with the charset of the Content-Type, UTF-8 by default.
     */
    public String getString()
    {
        Charset charset = StandardCharsets.UTF_8;
        String contentType = getHeader("Content-Type");
        if (contentType != null)
        {
            for (String part : contentType.split(";"))
            {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset="))
                    charset = Charset.forName(part.substring(8).replace("\"", ""));
            }
        }

        return new String(body, charset);
    }
}
