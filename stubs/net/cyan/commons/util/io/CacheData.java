// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.Inputable;

/**
 * A buffer that is written as an output stream and then read (as often as needed) as an input.
 */
public class CacheData extends OutputStream implements Inputable
{
    private static final long serialVersionUID = 1L;

    private transient ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private byte[] data;

    private boolean autoClear;

    public CacheData()
    {
    }

    /**
     * Reads the whole stream into the buffer.
     */
    public CacheData(InputStream in) throws IOException
    {
        IOUtils.copyStream(in, this);
        flushData();
    }

    @Override
    public void write(int b)
    {
        buffer.write(b);
        data = null;
    }

    @Override
    public void write(byte[] b, int off, int len)
    {
        buffer.write(b, off, len);
        data = null;
    }

    /**
     * Ends writing, making the written bytes readable.
     */
    public void flushData()
    {
        data = buffer.toByteArray();
    }

    public void setAutoClear(boolean autoClear)
    {
        this.autoClear = autoClear;
    }

    public boolean isAutoClear()
    {
        return autoClear;
    }

    /**
     * Drops the content.
     */
    public void clear()
    {
        buffer = new ByteArrayOutputStream();
        data = null;
    }

    @Override
    public byte[] getBytes()
    {
        if (data == null)
            flushData();
        return data;
    }

    @Override
    public long size()
    {
        return getBytes().length;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(getBytes());
    }
}
