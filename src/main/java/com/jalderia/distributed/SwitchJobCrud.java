/*
 * Web CRUD service for switch jobs under /distributed/switch. It lists the jobs newest first, and
 * for the edit page it fills the source and target node selects and the department tree. It also
 * offers start, finish and progress actions that pass the job id to the injected SwitchService.
 * The node lists and the department filter depend on the source chosen on the current entity, with
 * id 0 standing for the centre. Starting runs the whole setup inside the request and reports
 * progress through the request's progress info. If setup fails, the job is reset through
 * stopSwitch before the error is thrown again.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.DeptInfo;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Filter;
import net.cyan.commons.util.Null;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

@Service(url = "/distributed/switch")
public class SwitchJobCrud extends BaseNormalCrud<SwitchJob, Integer>
{
    @Inject
    private DistributeDao dao;

    @Inject
    private SwitchService service;

    @Like
    private String switchName;

    private AuthDeptTreeModel deptTree;

    public SwitchJobCrud()
    {
        setLog(true);
        // Newest jobs come first in the list.
        addOrderBy("createTime", OrderType.desc);
    }

    public String getSwitchName()
    {
        return switchName;
    }

    public void setSwitchName(String switchName)
    {
        this.switchName = switchName;
    }

    @NotSerialized
    @Select(field = "entity.fromNodeId")
    public List<Node> getNodes() throws Exception
    {
        // A synthetic node with id 0 and the centre label is put at the front so the centre can be
        // picked as source; the list returned by getAllNodes is changed in place.
        List<Node> nodes = dao.getAllNodes();
        Node center = new Node();
        center.setNodeId(0);
        center.setNodeName("中心节点");
        nodes.add(0, center);
        return nodes;
    }

    @NotSerialized
    @Select(field = "entity.toNodeId")
    public List<Node> getNodes1() throws Exception
    {
        // Target choices depend on the chosen source. With nodes 1, 2 and 3, source 2 gives [0, 1,
        // 3], source 0 gives [1, 2, 3], and no source gives [0, 1, 2, 3].
        SwitchJob job = getEntity();

        if (job != null)
        {
            Integer fromNodeId = job.getFromNodeId();
            // A value that Null.isNull flags is handled the same way as no source.
            if (Null.isNull(fromNodeId))
                fromNodeId = null;

            List<Node> nodes = dao.getAllNodes();

            // When the centre is the source it is not offered as a target, so the centre entry is
            // added only in the other cases.
            if (fromNodeId == null || fromNodeId != 0)
            {
                Node center = new Node();
                center.setNodeId(0);
                center.setNodeName("中心节点");
                nodes.add(0, center);

                if (fromNodeId != null)
                {
                    // The source node is removed from the choices, so source and target cannot be
                    // the same node; removal stops at the first match.
                    for (Iterator<Node> it = nodes.iterator(); it.hasNext();)
                    {
                        Node node = it.next();
                        if (node.getNodeId().equals(fromNodeId))
                        {
                            it.remove();
                            break;
                        }
                    }
                }

            }

            return nodes;
        }

        // Without an entity there are no choices.
        return null;
    }

    @Override
    public void initEntity(SwitchJob entity) throws Exception
    {
        // A new form starts as NOSTARTED.
        entity.setState(SwitchState.NOSTARTED);
        super.initEntity(entity);
    }

    @Override
    public boolean beforeInsert() throws Exception
    {
        super.beforeInsert();
        // Creation time and state are set on the server at insert, whatever the form sent;
        // returning true lets the insert go on.
        getEntity().setCreateTime(new Date());
        getEntity().setState(SwitchState.NOSTARTED);

        return true;
    }

    public AuthDeptTreeModel getDeptTree()
    {
        // Built once per crud instance, from the source of the entity at that moment.
        if (deptTree == null)
        {
            SwitchJob job = getEntity();
            if (job != null)
            {
                Integer formNodeId = job.getFromNodeId();
                deptTree = new AuthDeptTreeModel();
                // a node's departments sit under departments of no node, which are passed through to them;
                // departments of a node are left out of the centre's tree with those under them
                deptTree.setLoadDescendantWithMismatchFilter(!Null.isNull(formNodeId) && formNodeId != 0);

                deptTree.setFilter(new Filter<DeptInfo>()
                {
                    // Department ids for the source, loaded on the first accept call and reused
                    // for every later department.
                    private List<Integer> nodeDeptIds;

                    public boolean accept(DeptInfo dept) throws Exception
                    {
                        // With no source chosen, the tree shows no departments.
                        if (formNodeId == null ||  Null.isNull(formNodeId))
                            return false;

                        if (nodeDeptIds == null)
                        {
                            if (formNodeId == 0)
                                nodeDeptIds = dao.getAllDeptIdsInNode();
                            else
                                nodeDeptIds = dao.getDeptIdsInNode(formNodeId);
                        }

                        // For the centre, departments that belong to any node are hidden; for a
                        // node, only its own departments are shown. For example, if node 3 owns
                        // departments 10 and 11, source 3 accepts only 10 and 11, and source 0
                        // rejects both.
                        if (formNodeId == 0)
                            return !nodeDeptIds.contains(dept.getDeptId());
                        else
                            return nodeDeptIds.contains(dept.getDeptId());
                    }
                });

            }
        }

        return deptTree;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);
        view.addColumn("任务名称", "switchName").setWidth("250");
        view.addColumn("源节点", "fromNodeName").setWidth("120");
        view.addColumn("目标节点", "toNodeName").setWidth("120");
        view.addColumn("迁移部门", "depts");
        view.addColumn("状态", "state");
        // The action column shows Start for NOSTARTED jobs and Finish for SWITCHING ones; the
        // buttons call script functions from the imported switch.js, with ${switchId} filled from
        // each row.
        view.addColumn("切换操作", new ConditionComponent().add("state.name()=='NOSTARTED'",
                new CButton("开始切换", "startSwitch(${switchId});")).add("state.name()=='SWITCHING'",
                new CButton("完成切换", "finishSwitch(${switchId});"))).setWidth("80");

        // The progress link appears only while a job is switching, and it leads to
        // showRecordCounts for that row's job.
        view.addColumn("切换进度", new ConditionComponent().add("state.name()=='SWITCHING'",
                new CHref("切换进度").setAction("showRecordCounts(${switchId})")));
        view.importJs("/distributed/switch.js");
        view.defaultInit(false);
        return view;
    }

    @Forward(page = "/distributed/switch.ptl")
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    @Forward(page = "/distributed/switch.ptl")
    public String show(Integer key, String forward) throws Exception
    {
        return super.show(key, forward);
    }

    @Service
    @ObjectResult
    public void startSwitch(Integer switchId) throws Exception
    {
        // The progress info of the current request is the listener that SwitchService reports its
        // setup steps to.
        DataInitProgressInfo progressInfo =
                (DataInitProgressInfo) RequestContext.getContext().getProgressInfo(DataInitProgressInfo.class);

        try
        {
            service.setSwitchId(switchId);
            service.setListener(progressInfo);
            service.startSwitch();
        }
        catch (Throwable ex)
        {
            // Any failure, even an Error, resets the job to NOSTARTED and stops its synchronizer.
            // A failure during that reset is only logged, so the error that gets thrown is the
            // original one.
            try
            {
                service.stopSwitch();
            }
            catch (Throwable ex1)
            {
                Tools.log(ex1);
            }

            if (ex instanceof Exception)
                throw (Exception) ex;
            else
                throw (Error) ex;
        }
    }

    @Service
    @ObjectResult
    public void finishSwitch(Integer switchId) throws Exception
    {
        // SwitchService.finishSwitch refuses to finish while any table still has records left.
        service.setSwitchId(switchId);
        service.finishSwitch();
    }

    @Service(url = "/distributed/switch/{switchId}/recordCount")
    @Redirect
    public String showRecordCounts(Integer switchId) throws Exception
    {
        // Redirects to the record count page for the source database and the switch schema; when
        // the centre is the source, dbName is empty.
        service.setSwitchId(switchId);
        String source = service.getSource();
        String switchSchema = service.getSwitchSchema();
        return "/distributed/recordcount?dbName=" + source + "&schema="+switchSchema;
    }
}
