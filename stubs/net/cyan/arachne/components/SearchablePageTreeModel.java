// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.components;

import java.util.Collection;

/**
 * A tree model whose nodes can be searched by text.
 */
public interface SearchablePageTreeModel<T>
{
    boolean isSearchable() throws Exception;

    /**
     * Returns the nodes that match the text.
     */
    Collection<T> search(String text) throws Exception;

    /**
     * Returns the parent of a node, so a found node can be shown in its place.
     */
    T getParent(T node) throws Exception;
}
