// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.components;

/**
 * A tree model whose nodes may load their children only when they are expanded.
 */
public interface LazyPageTreeModel<T>
{
    /**
     * Tells whether the children of the node are loaded when it is expanded.
     */
    boolean isLazyLoad(T node) throws Exception;

    /**
     * Runs before the children of the node with the id are loaded.
     */
    void beforeLazyLoad(String id) throws Exception;
}
