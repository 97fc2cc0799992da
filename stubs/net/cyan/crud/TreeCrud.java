// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

import java.util.List;

/**
 * A crud that shows a tree of nodes of type T keyed by K.
 */
public abstract class TreeCrud<T, K> extends Crud implements ToString<T>
{
    public abstract T getRoot() throws Exception;

    public abstract T getNode(K key) throws Exception;

    public abstract K getKey(T node) throws Exception;

    public abstract List<T> getChildren(K parent) throws Exception;

    public abstract boolean hasChildren(T node) throws Exception;

    /**
     * The text shown for a node; by default the node's own string form.
     */
    public String toString(T node) throws Exception
    {
        return node == null ? "" : node.toString();
    }

    /**
     * Renders the tree and returns the forward to show it with.
     */
    public String showTree() throws Exception
    {
        getView();
        return "";
    }
}
