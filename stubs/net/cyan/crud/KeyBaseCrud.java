// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * A crud whose records of type T are identified by keys of type K.
 */
public interface KeyBaseCrud<T, K>
{
    Class<K> getKeyType();

    K getKey(T record) throws Exception;
}
