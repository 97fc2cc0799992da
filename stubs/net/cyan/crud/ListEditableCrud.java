// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * A crud over an in-memory list whose records can be edited and removed by key.
 */
public interface ListEditableCrud<T, K> extends DeletableCrud<T, K>
{
}
