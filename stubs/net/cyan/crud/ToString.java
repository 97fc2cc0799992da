// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * Turns a record into the text shown for it.
 */
public interface ToString<T>
{
    String toString(T record) throws Exception;
}
