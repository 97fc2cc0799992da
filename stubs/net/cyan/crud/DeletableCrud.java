// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * A keyed crud whose records can be removed by key.
 */
public interface DeletableCrud<T, K> extends KeyBaseCrud<T, K>
{
    boolean remove(K key) throws Exception;

    int removeAll(K[] keys) throws Exception;
}
