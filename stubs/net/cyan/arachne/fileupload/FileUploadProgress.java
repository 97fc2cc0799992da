// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.fileupload;

/**
 * The progress of reading an upload request.
 */
public class FileUploadProgress
{
}
