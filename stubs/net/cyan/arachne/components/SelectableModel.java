// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.components;

/**
 * A model whose items may or may not be selected.
 */
public interface SelectableModel<T>
{
    boolean isSelectable(T item) throws Exception;
}
