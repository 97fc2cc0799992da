// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.util.Base64;

/**
 * Base64 and id helpers.
 */
public class CommonUtils
{
    public static String byteArrayToBase64(byte[] bs)
    {
        return bs == null ? null : Base64.getEncoder().encodeToString(bs);
    }

    public static byte[] base64ToByteArray(String s)
    {
        return s == null ? null : Base64.getMimeDecoder().decode(s);
    }

    /**
     * True when the string is non-empty standard Base64 (length a multiple of 4, valid alphabet).
     */
    public static boolean isBase64(String s)
    {
        if (s == null || s.isEmpty() || s.length() % 4 != 0)
            return false;

        return s.matches("[A-Za-z0-9+/]*={0,2}");
    }

    public static String uuid()
    {
        return UUID.uuid();
    }
}
