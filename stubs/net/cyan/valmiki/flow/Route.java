// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * A route from a node (or from the start of a flow) to the next node.
 */
public class Route
{
    private String nextNodeId;

    public String getNextNodeId()
    {
        return nextNodeId;
    }

    public void setNextNodeId(String nextNodeId)
    {
        this.nextNodeId = nextNodeId;
    }
}
