// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.file;

import java.io.File;

import net.cyan.commons.util.Inputable;

/**
 * A file kept by a {@link CommonFileService}.
 */
public class CommonFile
{
    private final String path;

    private final File file;

    public CommonFile(String path, File file)
    {
        this.path = path;
        this.file = file;
    }

    public String getPath()
    {
        return path;
    }

    public boolean exists()
    {
        return file.isFile();
    }

    public long size()
    {
        return file.length();
    }

    public Inputable getInputable()
    {
        return new Inputable.FileInput(file);
    }
}
