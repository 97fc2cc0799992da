// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.request;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.fileupload.FileLoader;

/**
 * Parses the parameters and uploaded files of a request.
 */
public class DefaultRequestParser
{
    /**
     * Tells whether this parser reads requests of the content type.
     */
    public boolean accept(HttpServletRequest request, String contentType)
    {
        return true;
    }

    /**
     * Creates the loader that reads the files of an upload request.
     */
    protected FileLoader createFileLoader() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
