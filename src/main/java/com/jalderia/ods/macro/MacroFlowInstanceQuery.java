/*
 * Serves a paged, department-scoped list of macro flow instances at /ods/macro/instance, filtered
 * by start time, end time, title and the caller's department rights. The framework binds request
 * values to the fields, getComplexCondition adds the fixed and department clauses, and
 * createListView builds the table. Each row's progress column calls back into getNodes, and the
 * title link's openFlow script asks getFlowUrl for a read-only form address. beforeShowList runs
 * before the view is built and sets track from the user's rights, while businessTag decides
 * whether a start button appears.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedCrudUtils;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.HrefCell;
import net.cyan.crud.view.ObjectColumn;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/macro/instance")
public class MacroFlowInstanceQuery extends DeptOwnedQuery<MacroFlowInstance, Long>
{
    /**
     * Supplies node progress, instance lookups and the business lookups behind the start button.
     */
    @Inject
    private MacroSerivce serivce;

    /**
     * Paired with time_end as the 发起时间 range control in the list view; its annotation binds it to
     * the startTime column.
     */
    @Lower(column = "startTime")
    private Date time_start;

    /**
     * Bound through its annotation to the endTime column, while time_start uses startTime.
     */
    @Lower(column = "endTime")
    private Date time_end;

    @Like
    private String title;

    /**
     * createListView also reads this to find the business whose start button it may show.
     */
    private String businessTag;

    /**
     * Set to true by beforeShowList when the user holds the track right; that method never sets it
     * back to false.
     */
    private boolean track;

    public MacroFlowInstanceQuery()
    {
        // The newest instances come first unless the request asks for another order.
        addOrderBy("startTime", OrderType.desc);
    }

    public Date getTime_start()
    {
        return time_start;
    }

    public void setTime_start(Date time_start)
    {
        this.time_start = time_start;
    }

    public Date getTime_end()
    {
        return time_end;
    }

    public void setTime_end(Date time_end)
    {
        this.time_end = time_end;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getBusinessTag()
    {
        return businessTag;
    }

    public void setBusinessTag(String businessTag)
    {
        this.businessTag = businessTag;
    }

    public boolean isTrack()
    {
        return track;
    }

    public void setTrack(boolean track)
    {
        this.track = track;
    }

    @NotCondition @NotSerialized
    public Collection<Integer> getQueryDeptIds()
    {
        return super.getQueryDeptIds();
    }

    @NotCondition
    public Integer getDeptId()
    {
        return super.getDeptId();
    }

    protected String getComplexCondition() throws Exception
    {
        // Only rows with state below 3 and a non-null title are listed.
        String s = "state<3 and title is not null ";

        // The first department source that is set wins: a chosen deptId, else the top departments
        // bound as queryDeptIds, else the authorized departments. In that last case an instance
        // also matches when any of its nodes lies in one of them. With none set, no department
        // clause is added.
        if (getDeptId() != null)
            s += " and deptId=:deptId";
        else if (getTopDeptIds() != null)
            s += " and deptId in :queryDeptIds";
        else if (getAuthDeptIds() != null)
            s += " and (deptId in :authDeptIds or exists n in nodes : n.deptId in :authDeptIds)";

        return s;
    }

    /**
     * Feeds the progress column: the view's expression crud$.getNodes(instanceId) calls this for
     * each row.
     */
    public List<MacroNodeInfo> getNodes(Long instanceId) throws Exception
    {
        return serivce.getNodesForTrack(instanceId);
    }

    @Service
    @ObjectResult
    public String getFlowUrl(Long instanceId) throws Exception
    {
        MacroFlowInstance instance = serivce.getDao().getMacroFlowInstance(instanceId);

        List<MacroNode> nodes = instance.getNodes();
        MacroNode node = null;

        // Prefers the node of the user's own bureau, but only when there is no department
        // restriction or the bureau is among the authorized departments. When several nodes match,
        // the last one in list order is kept.
        Integer bureauId = userOnlineInfo.getBureauId();
        if (authDeptIds == null || authDeptIds.contains(bureauId))
        {
            for (MacroNode macroNode : nodes)
            {
                if (bureauId.equals(macroNode.getDeptId()))
                    node = macroNode;
            }
        }

        // With no bureau node, fall back to the last node overall when unrestricted, or to the
        // last node whose department is authorized. When no node qualifies, the result is null.
        if (node == null)
        {
            // An empty node list makes this index -1, so get throws.
            if (authDeptIds == null)
                node = nodes.get(nodes.size() - 1);
            else
            {
                for (MacroNode macroNode : nodes)
                {
                    if (authDeptIds.contains(macroNode.getDeptId()))
                        node = macroNode;
                }
            }
        }

        // A node without a document flow instance yields null, so the script has nothing to open.
        if (node != null && node.getOdInstanceId() != null)
        {
            String url = OdFlowService.getLastStepUrl(node.getOdFlowInstance());
            // The separator depends on whether the address already has a query, e.g. /x?id=5
            // becomes /x?id=5&readOnly=true&saveOnly=true, and /x becomes
            // /x?readOnly=true&saveOnly=true.
            if (url.indexOf("?") > 0)
                url += "&";
            else
                url += "?";
            url += "readOnly=true&saveOnly=true";

            return url;
        }

        return null;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        // Checks the track right against the current request.
        if (userOnlineInfo.hasAuth(RequestContext.getContext().getRequest(), "track", true))
            track = true;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addComponent("发起时间", "time_start", "time_end");
        view.addComponent("标题", "title");

        // The title cell calls openFlow with the row's instanceId, which leads to getFlowUrl.
        view.addColumn("标题", new HrefCell("title").setAction("openFlow(${instanceId})")).setWidth("300")
                .setAutoExpand(true);
        view.addColumn("发起单位", "dept.deptName").setWidth("180").setWrap(true);
        view.addColumn("发起时间", new FieldCell("startTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130").setAlign(
                Align.center);
        view.addColumn("办结时间", new FieldCell("endTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130").setAlign(
                Align.center);
        view.addColumn("办理时长", new FieldCell("usedDay").setUnit("天").setOrderable(false)).setWidth("65")
                .setAlign(Align.right);

        // The progress cell is evaluated per row through getNodes.
        view.addColumn(new ObjectColumn("进度", "crud$.getNodes(instanceId)")).setWidth("550").setAlign(Align.center);

        view.addButton(Buttons.query());

        // The start button needs four things: a tag, a business for the default department, a
        // non-empty start action, and a start business model for this user. Its label is the
        // action text, and it calls startFlow with the tag and department id.
        if(!StringUtils.isEmpty(businessTag))
        {
            Integer deptId = DeptOwnedCrudUtils.getDefaultDeptId(authDeptIds, this);
            MacroBusiness macroBusiness = serivce.getMacroBusiness(deptId, businessTag);
            if(macroBusiness != null)
            {
                String action = macroBusiness.getStartAction();
                if(!StringUtils.isEmpty(action))
                {
                    BusinessModel businessModel = serivce.getStartBusiness(deptId, businessTag, null, userOnlineInfo);
                    if(businessModel != null)
                        view.addButton(new CButton(action, "startFlow('" + businessTag + "'," + deptId + ")"));
                }
            }
        }

        // The openFlow and startFlow handlers named in the cells and button are expected from this
        // script.
        view.importJs("/ods/macro/instance.js");
        view.importCss("/ods/macro/instance.css");

        return view;
    }
}
