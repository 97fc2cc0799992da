// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.List;

/**
 * Result of an action whose receivers are still to be selected.
 */
public class NodeReceiverSelectList
{
    private final List<NodeReceiverSelect> list;

    public NodeReceiverSelectList(List<NodeReceiverSelect> list)
    {
        this.list = list;
    }

    public List<NodeReceiverSelect> getList()
    {
        return list;
    }
}
