// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.io;

import java.io.File;
import java.io.InputStream;

import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;

/**
 * A file sent to the browser, as an attachment (saved) or inline (shown).
 */
public class DownloadFile extends InputFile
{
    private static final long serialVersionUID = 1L;

    private boolean attachment = true;

    public DownloadFile(Inputable inputable, String name)
    {
        super(inputable, name);
    }

    public DownloadFile(byte[] bytes, String name)
    {
        super(bytes, name);
    }

    public DownloadFile(byte[] bytes, String name, String contentType, boolean attachment)
    {
        super(bytes, name, contentType);
        this.attachment = attachment;
    }

    public DownloadFile(InputStream in, String name)
    {
        super(in, name);
    }

    public DownloadFile(File file, String name)
    {
        super(file, name);
    }

    public boolean isAttachment()
    {
        return attachment;
    }

    public void setAttachment(boolean attachment)
    {
        this.attachment = attachment;
    }
}
