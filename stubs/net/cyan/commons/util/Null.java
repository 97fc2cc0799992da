// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * Marker values that stand for "set this property to null" where a plain null means "leave it
 * unchanged". Each marker is a distinct instance, recognised by identity.
 */
public final class Null
{
    @SuppressWarnings("StringOperationCanBeSimplified")
    public static final java.lang.String String = new java.lang.String("");

    @SuppressWarnings("removal")
    public static final java.lang.Integer Integer = new java.lang.Integer(java.lang.Integer.MIN_VALUE + 7);

    @SuppressWarnings("removal")
    public static final java.lang.Long Long = new java.lang.Long(java.lang.Long.MIN_VALUE + 7);

    public static final java.sql.Date Date = new java.sql.Date(0);

    public static final java.sql.Timestamp Timestamp = new java.sql.Timestamp(0);

    public static final byte[] ByteArray = new byte[0];

    private Null()
    {
    }

    /**
     * True for null and for any of the marker values.
     */
    public static boolean isNull(Object o)
    {
        return o == null || o == String || o == Integer || o == Long || o == Date || o == Timestamp
                || o == ByteArray;
    }
}
