// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.fileupload;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the parameters and files of an upload request.
 */
public interface FileLoader
{
    /**
     * Reads the upload request and returns the request through which its parameters are then read.
     */
    HttpServletRequest init(HttpServletRequest request, FileUploadProgress info, boolean fileSizeLimitExceeded)
            throws Exception;

    /**
     * Releases what the loader keeps of the uploaded files.
     */
    void clear();
}
