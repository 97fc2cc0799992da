/*
 * Serves a query-only, paged list of FlowLog records at /platform/flow/log. It holds instance,
 * step, user-name and content criteria and sorts by log time, newest first. Before each query a
 * missing instance id is replaced with -1. The list view offers search inputs for user name and
 * content plus a single query button.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Null;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;

/**
 * 工作流操作日志查询
 *
 */
@Service(url = "/platform/flow/log")
public class FlowLogQuery extends BaseQueryCrud<FlowLog, String>
{
    private Long instanceId;

    private Long stepId;

    @Like
    private String userName;

    @Like
    private String content;

    public FlowLogQuery()
    {
        // Registered in the constructor, so every query made by this object sorts descending on
        // logTime unless more orderings are added later.
        addOrderBy("logTime", OrderType.desc);
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        // The base preparation runs first, then the instance id default is applied.
        super.beforeQuery();

        // Null.isNull decides emptiness; a missing id becomes -1, so the instanceId criterion is
        // never left unset.
        if (Null.isNull(instanceId))
            instanceId = -1L;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.setTitle("流程操作日志");
        // Only user name and content get search inputs; instance and step ids arrive solely
        // through their setters.
        view.addComponent("操作人", "userName");
        view.addComponent("操作内容", "content");

        view.addColumn("操作人", "userName").setWidth("120");
        view.addColumn("所属部门", "deptName").setWidth("200");
        view.addColumn("操作时间", "logTime").setWidth("160");
        // Content is the only column that wraps instead of having a fixed width.
        view.addColumn("操作内容", "content").setWrap(true);

        view.addButton(Buttons.query());

        return view;
    }
}
