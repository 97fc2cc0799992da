// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * Decides whether an object passes.
 */
@FunctionalInterface
public interface Filter<T>
{
    boolean accept(T obj) throws Exception;
}
