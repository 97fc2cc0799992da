/*
 * Display-only copy of one department's handling at a node. The MacroNode constructor copies the
 * department, state, times, opinion and operator name, leaving out every id and link. toString
 * renders the department name followed by its state in full-width brackets.
 */
package com.jalderia.ods.macro;

import java.util.Date;

import net.cyan.commons.util.DataConvert;

/**
 * 节点上一个部门的办理情况，用于显示
 */
public class MacroNodeItem
{
    private Integer deptId;

    private String deptName;

    private MacroNodeState state;

    private Date startTime;

    private Date endTime;

    private String opinion;

    private String operatorName;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public MacroNodeState getState()
    {
        return state;
    }

    public void setState(MacroNodeState state)
    {
        this.state = state;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public String getOpinion()
    {
        return opinion;
    }

    public void setOpinion(String opinion)
    {
        this.opinion = opinion;
    }

    public String getOperatorName()
    {
        return operatorName;
    }

    public void setOperatorName(String operatorName)
    {
        this.operatorName = operatorName;
    }

    public MacroNodeItem()
    {
    }

    /**
     * Copies field by field from a non-null node; the Date objects are copied by reference, so
     * this item and the node share them.
     */
    public MacroNodeItem(MacroNode node)
    {
        deptId = node.getDeptId();
        deptName = node.getDeptName();
        state = node.getState();
        startTime = node.getStartTime();
        endTime = node.getEndTime();
        opinion = node.getOpinion();
        operatorName = node.getOperatorName();
    }

    @Override
    public String toString()
    {
        // DataConvert.toString formats the state: for department A and a state rendered as X the
        // result is A（X）, and a null deptName prints as the text null.
        return deptName + "（" + DataConvert.toString(state) + "）";
    }
}
