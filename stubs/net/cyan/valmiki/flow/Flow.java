// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A flow definition: its nodes by id and the routes leaving its start.
 */
public class Flow
{
    private final Map<String, FlowNode> nodes = new LinkedHashMap<String, FlowNode>();

    private final List<Route> startRoutes = new ArrayList<Route>();

    public FlowNode getNode(String nodeId)
    {
        return nodes.get(nodeId);
    }

    public Collection<FlowNode> getNodes()
    {
        return nodes.values();
    }

    public void addNode(FlowNode node)
    {
        nodes.put(node.getNodeId(), node);
    }

    public List<Route> getStartRoutes()
    {
        return startRoutes;
    }
}
