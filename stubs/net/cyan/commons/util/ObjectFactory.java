// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * Creates a new object on each call.
 */
@FunctionalInterface
public interface ObjectFactory<T>
{
    T create() throws Exception;
}
