/*
 * Plain pair of a flow tag and a type name, with no logic of its own.
 */
package com.jalderia.platform.flow;

/**
 * 流程的类型，按流程标记区分，由配置注册
 */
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
