// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.cyan.commons.util.Inputable;

/**
 * Keeps files by path under a root directory.
 */
public class CommonFileService
{
    private String root = System.getProperty("java.io.tmpdir");

    public String getRoot()
    {
        return root;
    }

    public void setRoot(String root)
    {
        this.root = root;
    }

    private File toFile(String path)
    {
        File file = new File(root, path).getAbsoluteFile();
        if (!file.toPath().normalize().startsWith(new File(root).getAbsoluteFile().toPath().normalize()))
            throw new IllegalArgumentException("path outside the store: " + path);
        return file;
    }

    /**
     * Stores the content at the path, replacing what was there.
     */
    public void upload(String path, Inputable content) throws IOException
    {
        File file = toFile(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            content.writeTo(out);
        }
    }

    public CommonFile getFile(String path)
    {
        return new CommonFile(path, toFile(path));
    }

    public boolean delete(String path)
    {
        return toFile(path).delete();
    }
}
