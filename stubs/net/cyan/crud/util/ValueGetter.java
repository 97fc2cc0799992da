// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.util;

/**
 * Computes a value from a record (for example the source of an image cell).
 */
public interface ValueGetter
{
    Object get(Object record) throws Exception;
}
