/*
 * Builds and shows a paged list of collect instances, one row per flow instance, with counts of
 * its receive records split by state. getQueryString assembles a grouped query over
 * OdFlowInstanceQ, Collect and ReceiveBase from the bound filter fields and the current sort.
 * beforeShowList may choose a default dept before listing. createListView picks a dept-tree layout
 * under the same condition that beforeShowList tests.
 */
package com.jalderia.ods.exchange;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.crud.BaseOQLQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedCrudUtils;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.Collection;
import java.util.Map;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Null;
import net.cyan.crud.OrderBy;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.HrefCell;
import net.cyan.crud.view.components.CCombox;

/**
 * 征求意见实例查询
 *
 */
@Service(url = "/ods/collectinstancequery")
public class CollectInstanceQuery extends BaseOQLQueryCrud<Map<String, Object>>
{
    /**
     * Dept ids the where clause falls back to when deptId is null; a null list or one with more
     * than three entries also switches the list to the dept-tree view.
     */
    @AuthDeptIds
    private Collection<Integer> authDeptIds;

    /**
     * Single dept filter; when non-null it replaces the authDeptIds restriction in the where
     * clause.
     */
    private Integer deptId;

    @Like
    private String title;

    /**
     * Tri-state filter: null adds no having clause, true keeps instances with at least one receive
     * whose state is below 3, and false keeps those with none.
     */
    private Boolean noEnd;

    public CollectInstanceQuery()
    {
    }

    public Collection<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    public void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Boolean getNoEnd()
    {
        return noEnd;
    }

    public void setNoEnd(Boolean noEnd)
    {
        this.noEnd = noEnd;
    }

    protected String getQueryString() throws Exception
    {
        StringBuilder s = new StringBuilder();

        // Every selected column except instanceId is wrapped in min or count because the query
        // groups by instanceId.
        s.append("select i.instanceId,min(i.createUserName) as createUserName,min(i.documentId) as documentId," +
                "min(i.title) as title,min(r.sendTime) as sendTime,count(r.state=3) as endCount," +
                "count(r.state<3) as noEndCount from OdFlowInstanceQ i join Collect c on i.instanceId=c.collectInstanceId " +
                "join ReceiveBase r on r.receiveId=c.receiveId");

        s.append(" where r.state<4 and i.title like ?title ");

        // Exactly one dept condition is added: the explicit deptId if set, otherwise the
        // authorised dept list.
        if (deptId != null)
            s.append(" and i.deptId=:deptId");
        else
            s.append(" and i.deptId in ?authDeptIds");

        s.append(" group by i.instanceId");

        // Example: noEnd true appends " having count(r.state<3)>0", and false appends "=0".
        if (!Null.isNull(noEnd))
        {
            s.append(" having count(r.state<3)");
            if (noEnd)
                s.append(">0");
            else
                s.append("=0");
        }

        s.append(" order by ");

        // With a sort chosen, the title, creator and count keys add min(r.sendTime) desc as a
        // tie-breaker, while sendTime uses only the chosen direction; with no sort, the newest
        // send time comes first.
        OrderBy orderBy = getOrderBy();
        if (orderBy != null)
        {
            switch (orderBy.getName())
            {
                case "title":
                    s.append("min(i.title) ").append(orderBy.getType()).append(",min(r.sendTime) desc");
                    break;
                case "createUserName":
                    s.append("min(i.createUserName) ").append(orderBy.getType()).append(",min(r.sendTime) desc");
                    break;
                case "sendTime":
                    s.append("min(r.sendTime) ").append(orderBy.getType());
                    break;
                case "endCount":
                    s.append("count(r.state=3) ").append(orderBy.getType()).append(",min(r.sendTime) desc");
                    break;
                case "noEndCount":
                    s.append("count(r.state<3) ").append(orderBy.getType()).append(",min(r.sendTime) desc");
                    break;
            }
        }
        else
            s.append("min(r.sendTime) desc");

        return s.toString();
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        // Uses the same threshold as createListView: with no auth dept list or more than three
        // depts, and no dept chosen, a default dept id is resolved so the first query covers one
        // dept.
        if ((getAuthDeptIds() == null || getAuthDeptIds().size() > 3) && getDeptId() == null)
            setDeptId(DeptOwnedCrudUtils.getDefaultDeptId(getAuthDeptIds(), this));
    }

    protected Object createListView() throws Exception
    {
        Collection<Integer> authDeptIds = getAuthDeptIds();
        // Example: three authorised depts give a plain PageTableView; four, or a null list, give a
        // ComplexTableView whose dept tree writes into deptId.
        boolean showDeptTree = authDeptIds == null || authDeptIds.size() > 3;

        PageTableView view;
        if (showDeptTree)
            view = new ComplexTableView(new AuthDeptDisplay(), "deptId", false);
        else
            view = new PageTableView(false);

        view.addComponent("标题", "title");
        view.addComponent("反馈情况", new CCombox("noEnd", new KeyValue("true", "未全部反馈"),
                new KeyValue("false", "已全部反馈")));

        view.addColumn("标题", "title");
        view.addColumn("拟稿人", "createUserName");
        // Both count cells call the script action showCollects with the row's instanceId.
        view.addColumn("已反馈", new HrefCell("endCount").setAction("showCollects(${instanceId})"))
                .setAlign(Align.center).setWidth("100");
        view.addColumn("未反馈", new HrefCell("noEndCount").setAction("showCollects(${instanceId})"))
                .setAlign(Align.center).setWidth("100");
        view.addColumn("征求意见时间", "sendTime");

        view.addButton(Buttons.query());

        view.importJs("/ods/exchange/collect_instance.js");

        return view;
    }
}
