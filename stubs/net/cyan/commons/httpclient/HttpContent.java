// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body.
 */
public interface HttpContent
{
    String getContentType();

    void write(OutputStream out) throws IOException;
}
