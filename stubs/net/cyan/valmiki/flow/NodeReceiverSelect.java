// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * A receiver offered for selection on a target node.
 */
public class NodeReceiverSelect extends NodeReceiver
{
    private String nodeId;

    private SelectType selectType;

    private SelectMode selectMode;

    public NodeReceiverSelect()
    {
    }

    public NodeReceiverSelect(String nodeId, String receiver, String receiverName)
    {
        super(receiver, receiverName);
        this.nodeId = nodeId;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public SelectType getSelectType()
    {
        return selectType;
    }

    public void setSelectType(SelectType selectType)
    {
        this.selectType = selectType;
    }

    public SelectMode getSelectMode()
    {
        return selectMode;
    }

    public void setSelectMode(SelectMode selectMode)
    {
        this.selectMode = selectMode;
    }
}
