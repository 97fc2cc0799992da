// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Content that can be read (as often as needed) as a stream.
 */
public interface Inputable extends Serializable
{
    InputStream getInputStream() throws IOException;

    /**
     * The content length in bytes.
     */
    default long size() throws IOException
    {
        return getBytes().length;
    }

    default byte[] getBytes() throws IOException
    {
        try (InputStream in = getInputStream())
        {
            return IOUtils.streamToBytes(in);
        }
    }

    default void writeTo(OutputStream out) throws IOException
    {
        try (InputStream in = getInputStream())
        {
            IOUtils.copyStream(in, out);
        }
    }

    /**
     * The content of a file.
     */
    class FileInput implements Inputable
    {
        private static final long serialVersionUID = 1L;

        private final File file;

        public FileInput(File file)
        {
            this.file = file;
        }

        public FileInput(String path)
        {
            this(new File(path));
        }

        public File getFile()
        {
            return file;
        }

        public InputStream getInputStream() throws IOException
        {
            return new FileInputStream(file);
        }

        @Override
        public long size()
        {
            return file.length();
        }
    }

    /**
     * Content held as bytes.
     */
    class ByteInput implements Inputable
    {
        private static final long serialVersionUID = 1L;

        private final byte[] bytes;

        public ByteInput(byte[] bytes)
        {
            this.bytes = bytes;
        }

        public InputStream getInputStream()
        {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public byte[] getBytes()
        {
            return bytes;
        }

        @Override
        public long size()
        {
            return bytes.length;
        }
    }

    /**
     * The content of a stream, read fully the first time it is needed so it can be read again.
     */
    class StreamInput implements Inputable
    {
        private static final long serialVersionUID = 1L;

        private transient InputStream in;

        private byte[] bytes;

        public StreamInput(InputStream in)
        {
            this.in = in;
        }

        @Override
        public synchronized byte[] getBytes() throws IOException
        {
            if (bytes == null)
            {
                try (InputStream stream = in)
                {
                    bytes = stream == null ? new byte[0] : IOUtils.streamToBytes(stream);
                }
                in = null;
            }

            return bytes;
        }

        public InputStream getInputStream() throws IOException
        {
            return new ByteArrayInputStream(getBytes());
        }
    }
}
