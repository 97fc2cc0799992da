// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.fileupload;

/**
 * Thrown when an upload request cannot be read.
 */
public class FileUploadException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FileUploadException(String message)
    {
        super(message);
    }
}
