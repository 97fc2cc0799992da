/*
 * Immutable tree node whose id string alone decides its kind and icon. The one-argument
 * constructor uses the id as the display text too.
 */
package com.jalderia.oa.partyfileshare;

/**
 * 共享文件树的节点：根节点(-1)、共享部门节点(u+部门ID)或者文件夹节点(f+文件夹ID)
 */
public class PartyFileShareNode
{
    public static final PartyFileShareNode ROOT = new PartyFileShareNode("-1", "共享文件");

    private final String nodeId;

    private final String nodeName;

    public PartyFileShareNode(String nodeId)
    {
        this(nodeId, nodeId);
    }

    public PartyFileShareNode(String nodeId, String nodeName)
    {
        this.nodeId = nodeId;
        this.nodeName = nodeName;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public boolean isRoot()
    {
        return "-1".equals(nodeId);
    }

    public boolean isUserNode()
    {
        // Any id beginning with u counts, with no check of the rest. A null id is neither the root
        // nor a department node, so getIcon gives the folder icon.
        return nodeId != null && nodeId.startsWith("u");
    }

    /**
     * 节点图标：根节点和部门节点为部门图标，文件夹节点为文件夹图标
     */
    public String getIcon()
    {
        return isRoot() || isUserNode() ? "/oa/partyfile/images/dept.gif" : "/oa/partyfile/images/folder.gif";
    }

    @Override
    public String toString()
    {
        return nodeName;
    }
}
