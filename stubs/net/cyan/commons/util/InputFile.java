// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A named file content (an upload, a download, an attachment).
 */
public class InputFile implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Inputable inputable;

    private String name;

    private String contentType;

    public InputFile(Inputable inputable, String name)
    {
        this.inputable = inputable;
        this.name = name;
    }

    public InputFile(Inputable inputable, String name, String contentType)
    {
        this(inputable, name);
        this.contentType = contentType;
    }

    public InputFile(File file)
    {
        this(file, file.getName());
    }

    public InputFile(File file, String name)
    {
        this(new Inputable.FileInput(file), name);
    }

    public InputFile(byte[] bytes, String name)
    {
        this(new Inputable.ByteInput(bytes), name);
    }

    public InputFile(byte[] bytes, String name, String contentType)
    {
        this(new Inputable.ByteInput(bytes), name, contentType);
    }

    public InputFile(InputStream in, String name)
    {
        this(new Inputable.StreamInput(in), name);
    }

    public Inputable getInputable()
    {
        return inputable;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The extension of the name, lower case, without the dot.
     */
    public String getExtName()
    {
        return IOUtils.getExtName(name);
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public InputStream getInputStream() throws IOException
    {
        return inputable.getInputStream();
    }

    public byte[] getBytes() throws IOException
    {
        return inputable.getBytes();
    }

    public long size() throws IOException
    {
        return inputable.size();
    }

    public void writeTo(OutputStream out) throws IOException
    {
        inputable.writeTo(out);
    }

    public void saveAs(String path) throws IOException
    {
        try (OutputStream out = new FileOutputStream(IOUtils.getFileWithMkdirs(path)))
        {
            writeTo(out);
        }
    }
}
