// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.components;

import java.util.List;

/**
 * Base of the tree models that page tree components show: a root, and the children loaded for each node.
 */
public abstract class AbstractPageTreeModel<T>
{
    public abstract T getRoot() throws Exception;

    public Boolean isRootVisible()
    {
        return true;
    }

    /**
     * Loads the child nodes of a node.
     */
    protected abstract List<T> loadChildren(T parent) throws Exception;

    /**
     * Returns the id of a node.
     */
    public String getId(T node) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the node with the id.
     */
    public abstract T getNode(String id) throws Exception;

    public abstract boolean isLeaf(T node) throws Exception;
}
