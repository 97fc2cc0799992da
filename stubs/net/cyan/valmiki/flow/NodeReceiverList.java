// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.List;

/**
 * Result of an action that sends directly to fixed receivers.
 */
public class NodeReceiverList
{
    private final List<NodeReceiver> list;

    public NodeReceiverList(List<NodeReceiver> list)
    {
        this.list = list;
    }

    public List<NodeReceiver> getList()
    {
        return list;
    }
}
