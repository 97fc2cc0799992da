// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.ext;

import java.io.InputStream;

/**
 * Gets the plain text out of a document of some type.
 */
public interface TextExtractor
{
    String extract(String type, InputStream in) throws Exception;
}
