// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stream and file helpers.
 */
public class IOUtils
{
    private static final int BUFFER_SIZE = 8192;

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable c)
    {
        if (c == null)
            return;

        try
        {
            c.close();
        }
        catch (IOException ex)
        {
            // closing errors are of no interest here
        }
    }

    /**
     * Copies the whole input to the output and returns the count of bytes copied.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    /**
     * Copies exactly size bytes; a shorter input is an EOFException.
     */
    public static void copyStream(InputStream in, OutputStream out, long size) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        long left = size;
        while (left > 0)
        {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0)
                throw new EOFException(left + " bytes missing");
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    public static byte[] streamToBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static void streamToFile(InputStream in, File file) throws IOException
    {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            copyStream(in, out);
        }
    }

    /**
     * Reads the stream to its end, dropping the bytes.
     */
    public static void readStream(InputStream in) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (in.read(buffer) >= 0)
        {
            // discard
        }
    }

    /**
     * Reads exactly one byte; the end of the stream is an EOFException.
     */
    public static byte readByte(InputStream in) throws IOException
    {
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        return (byte) b;
    }

    /**
     * Reads exactly size bytes and decodes them.
     */
    public static String readString(InputStream in, int size, String charset) throws IOException
    {
        byte[] bs = new byte[size];
        int off = 0;
        while (off < size)
        {
            int n = in.read(bs, off, size - off);
            if (n < 0)
                throw new EOFException((size - off) + " bytes missing");
            off += n;
        }

        return new String(bs, charset);
    }

    public static byte[] fileToBytes(File file) throws IOException
    {
        return Files.readAllBytes(file.toPath());
    }

    public static byte[] fileToBytes(String path) throws IOException
    {
        return fileToBytes(new File(path));
    }

    public static String fileToString(File file) throws IOException
    {
        return new String(fileToBytes(file), StandardCharsets.UTF_8);
    }

    public static String fileToString(String path) throws IOException
    {
        return fileToString(new File(path));
    }

    public static List<String> readLines(File file) throws IOException
    {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    public static List<String> readLines(String path) throws IOException
    {
        return readLines(new File(path));
    }

    /**
     * The file at the path, with its parent directories created.
     */
    public static File getFileWithMkdirs(String path)
    {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
        return file;
    }

    /**
     * The extension of a file name, lower case and without the dot; null when there is none.
     */
    public static String getExtName(String fileName)
    {
        if (fileName == null)
            return null;

        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        if (dot <= slash)
            return null;

        return fileName.substring(dot + 1).toLowerCase();
    }

    public static File createTempFile() throws IOException
    {
        File file = File.createTempFile("cyan", ".tmp");
        file.deleteOnExit();
        return file;
    }

    /**
     * A temp file holding the content of the stream.
     */
    public static File createTempFile(InputStream in) throws IOException
    {
        File file = createTempFile();
        streamToFile(in, file);
        return file;
    }

    /**
     * A new empty file with an unguessable name and the given extension, in the given directory.
     */
    public static File createEncryptedTempFile1(String dir, String extName) throws IOException
    {
        File directory = new File(dir);
        directory.mkdirs();
        File file = new File(directory, UUID.uuid() + "." + extName);
        if (!file.createNewFile())
            throw new IOException("cannot create " + file);
        return file;
    }

    public static Inputable createInput(byte[] bytes)
    {
        return bytes == null ? null : new Inputable.ByteInput(bytes);
    }

    public static Inputable createInput(InputStream in)
    {
        return in == null ? null : new Inputable.StreamInput(in);
    }

    public static Inputable createInput(File file)
    {
        return file == null ? null : new Inputable.FileInput(file);
    }

    public static Inputable createInput(Inputable input)
    {
        return input;
    }
}
