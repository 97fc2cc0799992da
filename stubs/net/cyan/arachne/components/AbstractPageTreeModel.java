// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * The tree for a page's script (a view reads it as JSON): each node as {id, node, children}, the
     * children loaded through the model so that its filter applies; at most 500 nodes.
     */
    public List<Map<String, Object>> getTreeNodes() throws Exception
    {
        List<Map<String, Object>> nodes = new ArrayList<>();
        T root = getRoot();
        if (root != null)
            nodes.add(treeNode(root, new int[]{0}));
        return nodes;
    }

    private Map<String, Object> treeNode(T node, int[] count) throws Exception
    {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", getId(node));
        map.put("node", node);
        List<Map<String, Object>> children = new ArrayList<>();
        if (++count[0] < 500 && !isLeaf(node))
        {
            for (T child : loadChildren(node))
            {
                if (count[0] < 500)
                    children.add(treeNode(child, count));
            }
        }
        map.put("children", children);
        return map;
    }
}
