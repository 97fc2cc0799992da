// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.cyan.commons.util.IOUtils;

/**
 * Builds archives; only the "zip" format is known.
 */
public class CompressUtils
{
    /**
     * An archive being written: add files and directories, then close.
     */
    public interface Compress extends AutoCloseable
    {
        void addFile(String name, InputStream in) throws IOException;

        void addDirectory(String name) throws IOException;

        @Override
        void close() throws IOException;
    }

    private static class ZipCompress implements Compress
    {
        private final ZipOutputStream out;

        ZipCompress(OutputStream out)
        {
            this.out = new ZipOutputStream(out);
        }

        public void addFile(String name, InputStream in) throws IOException
        {
            out.putNextEntry(new ZipEntry(name));
            if (in != null)
            {
                try (InputStream stream = in)
                {
                    IOUtils.copyStream(stream, out);
                }
            }
            out.closeEntry();
        }

        public void addDirectory(String name) throws IOException
        {
            out.putNextEntry(new ZipEntry(name.endsWith("/") ? name : name + "/"));
            out.closeEntry();
        }

        public void close() throws IOException
        {
            out.close();
        }
    }

    /**
     * An archive of the given format written to the stream; closing it closes the stream.
     */
    public static Compress createCompress(String format, OutputStream out)
    {
        if (!"zip".equalsIgnoreCase(format))
            throw new IllegalArgumentException("unknown archive format " + format);

        return new ZipCompress(out);
    }

    /**
     * Writes the files, each under its own name, into a new archive at the given path.
     */
    public static void compress(String format, File[] files, String path) throws IOException
    {
        try (Compress compress = createCompress(format, new FileOutputStream(IOUtils.getFileWithMkdirs(path))))
        {
            for (File file : files)
                compress.addFile(file.getName(), new FileInputStream(file));
        }
    }
}
