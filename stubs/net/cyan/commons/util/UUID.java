// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * Random ids.
 */
public class UUID
{
    /**
     * A random UUID as 32 hex digits without dashes.
     */
    public static String uuid()
    {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
