/*
 * Holds one flow node's display data for a macro instance: its name, the department entries passed
 * to it, their tracking entries, and opinion labels and flags. addItem and addTrackItem create
 * their lists lazily and put each new entry at the front, so entries appear in reverse order of
 * adding. toString joins the items with full-width commas after the node name and a full-width
 * colon.
 */
package com.jalderia.ods.macro;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 转为宏观事务后，某个流程结点的转办信息
 */
public class MacroNodeInfo
{
    private String nodeCode;

    private String nodeName;

    private String opinionTitle;

    private String deptName;

    /**
     * Null until addItem or setItems fills it; toString then prints only the node name.
     */
    private List<MacroNodeItem> items;

    /**
     * Kept apart from items and filled through addTrackItem.
     */
    private List<MacroNodeItem> trackItems;

    private String opinionGroup;

    private boolean parallelIndex;

    private boolean backNode;

    public String getNodeCode()
    {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode)
    {
        this.nodeCode = nodeCode;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getOpinionTitle()
    {
        return opinionTitle;
    }

    public void setOpinionTitle(String opinionTitle)
    {
        this.opinionTitle = opinionTitle;
    }

    public String getOpinionGroup()
    {
        return opinionGroup;
    }

    public void setOpinionGroup(String opinionGroup)
    {
        this.opinionGroup = opinionGroup;
    }

    public List<MacroNodeItem> getItems()
    {
        return items;
    }

    public void setItems(List<MacroNodeItem> items)
    {
        this.items = items;
    }

    public List<MacroNodeItem> getTrackItems()
    {
        return trackItems;
    }

    public void setTrackItems(List<MacroNodeItem> trackItems)
    {
        this.trackItems = trackItems;
    }

    public boolean getParallelIndex()
    {
        return parallelIndex;
    }

    public void setParallelIndex(boolean parallelIndex)
    {
        this.parallelIndex = parallelIndex;
    }

    public boolean getBackNode()
    {
        return backNode;
    }

    public void setBackNode(boolean backNode)
    {
        this.backNode = backNode;
    }

    public void addItem(MacroNodeItem item)
    {
        if(items == null)
            items = new ArrayList<MacroNodeItem>();

        // Inserting at index 0 reverses order: adding A then B gives [B, A].
        items.add(0, item);
    }

    /**
     * The node as the instance list's progress shows it: its name and each department at it with its state.
     */
    @Override
    public String toString()
    {
        // An empty but non-null list prints the name followed by the colon alone.
        return items == null ? nodeName : nodeName + "：" + items.stream().map(MacroNodeItem::toString)
                .collect(Collectors.joining("，"));
    }

    public void addTrackItem(MacroNodeItem item)
    {
        if(trackItems == null)
            trackItems = new ArrayList<MacroNodeItem>();

        // Same front insertion as addItem, so the newest track entry comes first.
        trackItems.add(0, item);
    }
}
