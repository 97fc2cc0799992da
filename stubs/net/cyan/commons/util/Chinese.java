// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * Chinese text helpers.
 */
public class Chinese
{
    /**
     * Prepares shared data; nothing needs preparing in this stand-in.
     */
    public static void init()
    {
    }

    /**
     * Cuts the text to at most the given length (in display width, a CJK character counting two),
     * adding "..." when cut.
     */
    public static String truncate(String s, int length)
    {
        if (s == null)
            return null;

        int width = 0;
        for (int i = 0; i < s.length(); i++)
        {
            width += s.charAt(i) > 0xFF ? 2 : 1;
            if (width > length)
                return s.substring(0, i) + "...";
        }

        return s;
    }
}
