/*
 * Lists flow instances of type T, keyed by Long, in a paged table, filtered by title, flow tag and
 * state. The annotated fields hold the filter values for the query base class to apply, and
 * createListView defines the search inputs, columns and buttons.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.OrderType;

/**
 * 流程实例的查询，按标题、流程标记和状态，新启动的在前
 */
public class FlowInstanceQuery<T extends SystemFlowInstance> extends BaseQueryCrud<T, Long>
{
    /**
     * Marked Like, so the title is matched by pattern rather than exact value.
     */
    @Like
    private String title;

    @Equals
    private String flowTag;

    @Equals
    private Integer state;

    public FlowInstanceQuery()
    {
        // The default order is set at construction, so a listing sorts by startTime descending
        // unless more ordering is added.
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

    /**
     * The instances: title, flow tag, state (0 running, 1 ended, 2 stopped) and times, searched by
     * title and flow tag.
     */
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        // Only title and flow tag get search inputs; state is a filter field without an input
        // here.
        view.addComponent("标题", "title");
        view.addComponent("流程标记", "flowTag");

        view.addColumn("标题", "title").setWrap(true);
        view.addColumn("流程标记", "flowTag").setWidth("90");
        // Shows the raw state number; it is not mapped to text here.
        view.addColumn("状态", "state").setWidth("60").setAlign(Align.center);
        // The format drops the seconds, so a start at 14:05:30 shows as 14:05 after the date.
        view.addColumn("启动时间", new FieldCell("startTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130")
                .setAlign(Align.center);
        view.addColumn("结束时间", new FieldCell("endTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130")
                .setAlign(Align.center);

        // Only a query button is added; the view offers no add, edit or delete.
        view.addButton(Buttons.query());

        return view;
    }
}
