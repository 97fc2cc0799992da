package com.jalderia.platform.flow;

import com.jalderia.platform.commons.crud.BaseQueryCrud;

import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.OrderType;

/**
 * 流程实例的查询，按标题、流程标记和状态，新启动的在前
 */
public class FlowInstanceQuery<T extends SystemFlowInstance> extends BaseQueryCrud<T, Long>
{
    @Like
    private String title;

    @Equals
    private String flowTag;

    @Equals
    private Integer state;

    public FlowInstanceQuery()
    {
        addOrderBy("startTime", OrderType.desc);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getFlowTag()
    {
        return flowTag;
    }

    public void setFlowTag(String flowTag)
    {
        this.flowTag = flowTag;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }
}
