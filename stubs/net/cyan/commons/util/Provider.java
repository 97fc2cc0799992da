// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * Supplies a value each time it is asked, so an injected field can follow the current context.
 */
public interface Provider<T>
{
    T get();
}
