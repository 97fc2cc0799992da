// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.InputFile;

/**
 * A form body: url-encoded, or multipart when it holds a file.
 */
public class HttpForm implements HttpContent
{
    private final List<Object[]> parameters = new ArrayList<>();

    private final String boundary = "----cyan" + java.util.UUID.randomUUID().toString().replace("-", "");

    private String charset = "UTF-8";

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public String getCharset()
    {
        return charset;
    }

    public void addParameter(String name, String value)
    {
        parameters.add(new Object[]{name, value});
    }

    public void addParameter(String name, InputFile file)
    {
        parameters.add(new Object[]{name, file});
    }

    private boolean isMultipart()
    {
        return parameters.stream().anyMatch(p -> p[1] instanceof InputFile);
    }

    public String getContentType()
    {
        return isMultipart() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=" + charset;
    }

    public void write(OutputStream out) throws IOException
    {
        Charset cs = Charset.forName(charset);
        if (!isMultipart())
        {
            StringBuilder buffer = new StringBuilder();
            for (Object[] p : parameters)
            {
                if (buffer.length() > 0)
                    buffer.append('&');
                buffer.append(URLEncoder.encode((String) p[0], charset)).append('=')
                        .append(p[1] == null ? "" : URLEncoder.encode((String) p[1], charset));
            }
            out.write(buffer.toString().getBytes(cs));
            return;
        }

        for (Object[] p : parameters)
        {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof InputFile)
            {
                InputFile file = (InputFile) p[1];
                head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(cs));
                file.writeTo(out);
            }
            else
            {
                head.append("\r\n\r\n");
                out.write(head.toString().getBytes(cs));
                if (p[1] != null)
                    out.write(((String) p[1]).getBytes(cs));
            }
            out.write("\r\n".getBytes(cs));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(cs));
    }
}
