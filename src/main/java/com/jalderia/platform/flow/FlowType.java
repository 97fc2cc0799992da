package com.jalderia.platform.flow;

import net.cyan.thunwind.annotation.Entity;

/**
 * 流程的类型，按流程标记区分
 */
@Entity(table = "PFFLOWTYPE", keys = "flowTag")
public class FlowType
{
    private String flowTag;

    private String typeName;

    public String getFlowTag()
    {
        return flowTag;
    }

    public void setFlowTag(String flowTag)
    {
        this.flowTag = flowTag;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }
}
