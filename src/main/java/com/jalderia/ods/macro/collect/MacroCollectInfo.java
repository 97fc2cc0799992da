/*
 * View of the consultation sent from one document flow instance, built up by calls to addDept.
 * Each call appends one department's MacroCollectItem and, when that department has ended its
 * reply, raises endCount. endCount therefore matches the ended departments only while depts and
 * endCount are changed through addDept alone, not also through their setters.
 */
package com.jalderia.ods.macro.collect;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个公文流程发出的征求意见：所在节点、汇总说明和各部门的反馈
 */
public class MacroCollectInfo
{
    /**
     * Document flow instance that sent the consultation; the view describes that one instance.
     */
    private Long odInstanceId;

    private String nodeCode;

    private String nodeName;

    private boolean editable;

    private String remark;

    /**
     * 所有部门
     */
    private List<MacroCollectItem> depts;

    /**
     * 已反馈的部门数
     */
    private int endCount;

    public Long getOdInstanceId()
    {
        return odInstanceId;
    }

    public void setOdInstanceId(Long odInstanceId)
    {
        this.odInstanceId = odInstanceId;
    }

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

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public List<MacroCollectItem> getDepts()
    {
        return depts;
    }

    public void setDepts(List<MacroCollectItem> depts)
    {
        this.depts = depts;
    }

    public int getEndCount()
    {
        return endCount;
    }

    public void setEndCount(int endCount)
    {
        this.endCount = endCount;
    }

    /**
     * Adds a department's feedback; ended ones are counted.
     */
    public void addDept(MacroCollectItem item, boolean end)
    {
        // The list is created on the first add, so depts stays null until addDept or setDepts is
        // called and readers must allow for null.
        if (depts == null)
            depts = new ArrayList<MacroCollectItem>();

        depts.add(item);
        // The count is kept here, not derived from depts: adding three items with end true, false,
        // true leaves 3 depts and endCount 2.
        if (end)
            endCount++;
    }
}
