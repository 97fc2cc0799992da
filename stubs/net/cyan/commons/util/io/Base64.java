// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.io;

/**
 * Base64 coding.
 */
public class Base64
{
    public static String byteArrayToBase64(byte[] bs)
    {
        return java.util.Base64.getEncoder().encodeToString(bs);
    }

    /**
     * Decodes Base64 text, ignoring line breaks.
     */
    public static byte[] base64ToByteArray(String s)
    {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
