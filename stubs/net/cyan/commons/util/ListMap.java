// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * A map that keeps its entries in insertion order.
 */
public class ListMap<K, V> extends java.util.LinkedHashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    public ListMap()
    {
    }
}
