/*
 * Lists the flow instances of the departments the user may operate. The list can be filtered by
 * title, state and start time range, and shows newest first. Stopping loads the instance's own
 * flow page by its type, points it at the last engine step and stops it with end-on-stop set. The
 * batch stop repeats this for each selected key. Deleting first tells the page's components, then
 * removes the instance and its query and engine rows by id. Each operation checks the instance's
 * department against the authorized department ids, and an unauthorized call does nothing and
 * returns no error.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowApi;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

/**
 * 公文流程实例的管理：查询各单位的流程实例，办结或删除实例
 */
@Service(url = "/ods/flow/instance_manager")
public class OdFlowInstanceManager extends DeptOwnedQuery<OdSystemFlowInstance, Long>
{
    /**
     * Gives access to OdFlowDao for loading and deleting instances.
     */
    @Inject
    private OdFlowService service;

    /**
     * Matched by LIKE on the title.
     */
    @Like
    private String title;

    @Equals
    private Integer state;

    @Lower(column = "startTime")
    private Date time_start;

    @Upper(column = "startTime")
    private Date time_end;

    public OdFlowInstanceManager()
    {
        // With no other order chosen, the newest started instances come first.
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

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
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

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view;
        // With exactly one authorized department, a plain paged table is used. With no limit
        // (null) or with several, the table gets a department selector keyed by deptId.
        if (getAuthDeptIds() != null && getAuthDeptIds().size() == 1)
            view = new PageTableView(true);
        else
            view = new ComplexTableView(new AuthDeptDisplay(), "deptId", true);

        view.addComponent("标题", "title");
        view.addComponent("开始时间", "time_start", "time_end");

        view.addColumn("标题", "title");
        view.addColumn("开始时间", new FieldCell("startTime", "yyyy-MM-dd HH:mm")).setWidth("130");
        // End time stays blank while the state is 0.
        view.addColumn("结束时间", new FieldCell("state==0?null:endTime", "yyyy-MM-dd HH:mm")).setWidth("130");
        // State 0 shows as not ended; any other value shows as ended.
        view.addColumn("状态", "state==0?'未结束':'已结束'").setWidth("60").setAlign(Align.center);
        // Each row's button stops that row's instance by its instanceId.
        view.addColumn("办结", new CButton("办结", "stopInstance(${instanceId})")).setWidth("45");

        view.defaultInit(false);
        view.addButton("批量办结", "stopAll()");

        return view;
    }

    /**
     * Stops an instance from its last step, as its flow page does.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void stopInstance(Long instanceId) throws Exception
    {
        // The row is loaded as an OdFlowInstance, and its last step is looked up in the engine's
        // own store.
        OdFlowInstance instance = service.getDao().getOdFlowInstance(instanceId);
        Long stepId = FlowApi.getLastStepId(instanceId, OdSystemFlowDao.getInstance());
        // A missing instance, a flow with no steps or a department outside the user's rights is
        // skipped without error, so the batch stop just passes over it.
        if (instance == null || stepId == null || !isAuthorized(instance))
            return;

        // The page class comes from the instance type, for example the page behind "receive". The
        // step must be set before stop() runs.
        OdFlowPage page = Tools.getBean(OdFlowService.getFlowPageClass(instance.getType()));
        page.setStepId(stepId);
        page.setEndWhenStop(true);
        page.stop();
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public void stopAll() throws Exception
    {
        // The keys of the selected rows. Null means nothing was selected, and nothing is done.
        Long[] keys = getKeys();
        if (keys != null)
        {
            for (Long key : keys)
                stopInstance(key);
        }
    }

    /**
     * Deletes an instance with its steps and query rows; its components are told first.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void deleteInstance(Long instanceId) throws Exception
    {
        OdFlowDao dao = service.getDao();
        OdFlowInstance instance = dao.getOdFlowInstance(instanceId);
        // An unauthorized instance is left alone entirely. A missing instance still has its
        // leftover rows removed below.
        if (instance != null && !isAuthorized(instance))
            return;
        if (instance != null)
        {
            Long stepId = FlowApi.getLastStepId(instanceId, OdSystemFlowDao.getInstance());
            // Components are only told when the engine still has a step to open the page at.
            if (stepId != null)
            {
                OdFlowPage page = Tools.getBean(OdFlowService.getFlowPageClass(instance.getType()));
                page.setStepId(stepId);
                for (OdFlowComponent component : page.getOdFlowComponents())
                    component.deleteFlow(instance);
            }

            dao.delete(instance);
        }

        // These four deletes run by id even when no instance row was found, which clears query and
        // engine rows left behind.
        dao.executeOql("delete from OdFlowInstanceQ where instanceId=:1", instanceId);
        dao.executeOql("delete from OdFlowStepQ where instanceId=:1", instanceId);
        dao.executeOql("delete from OdSystemFlowStep where instanceId=:1", instanceId);
        dao.executeOql("delete from OdSystemFlowInstance where instanceId=:1", instanceId);
    }

    /**
     * Whether the instance belongs to a department the user may operate (null: no limit).
     */
    protected boolean isAuthorized(OdFlowInstance instance)
    {
        // Null authorized ids means no limit. Otherwise the instance's deptId must be among them.
        return getAuthDeptIds() == null || getAuthDeptIds().contains(instance.getDeptId());
    }
}
