// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * Helpers shared by cruds.
 */
public class CrudUtils
{
    private CrudUtils()
    {
    }

    /**
     * A sort value for a record placed at the first or the last position.
     *
     * @param length number of digits of the value
     * @param last   true to place the record after the others
     */
    public static Integer getOrderValue(int length, boolean last)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
