/*
 * Serves the admin CRUD pages for distributed nodes at /distributed/node: a sortable list with
 * per-row buttons, an edit dialog, a department page reached through the "nodedept" forward, and
 * two services that pass node setup to NodeInitService. Every change made through this CRUD ends
 * in afterChange, which calls Node.setUpdated after the base class work. saveDepts replaces a
 * node's department list from posted ids. initData passes the request's progress info into the
 * data load as its listener, so progress can be reported back to the page.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptTreeModel;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.Forwards;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.nest.annotation.Inject;

@Service(url = "/distributed/node")
public class NodeCrud extends BaseNormalCrud<Node, Integer>
{
    @Inject
    private DistributeDao dao;

    @Inject
    private NodeInitService initService;

    /**
     * 构造函数，记录日志
     */
    public NodeCrud()
    {
        setLog(true);
    }

    private DeptTreeModel deptTree;

    /**
     * Created on first call and reused for the rest of this instance's life.
     */
    public DeptTreeModel getDeptTree()
    {
        if (deptTree == null)
            deptTree = new DeptTreeModel();

        return deptTree;
    }

    @Like
    private String nodeName;

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    @Transactional
    @Service(method = HttpMethod.post)
    public void saveDepts(Integer nodeId, Integer[] deptIds) throws Exception
    {
        Node node = getEntity(nodeId);

        List<Dept> depts = new ArrayList<Dept>();

        for (Integer deptId : deptIds)
        {
            Dept dept = new Dept();
            dept.setDeptId(deptId);
            depts.add(dept);
        }

        node.setDepts(depts);

        update(node);
    }

    @Override
    public String getOrderField()
    {
        // List rows are ordered by the orderId field.
        return "orderId";
    }

    /**
     * Overridden only to attach the forward table: an empty forward renders the ordinary edit page
     * and "nodedept" renders the department page. The result itself comes from the base class.
     */
    @Override
    @Forwards(
            {
                    @Forward(name = "", page = "/platform/commons/edit.ptl"),
                    @Forward(name = "nodedept", page = "/distributed/nodedept.ptl")
            })
    public String show(Integer key, String forward) throws Exception
    {
        return super.show(key, forward);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);
        view.addColumn("节点名称", "nodeName");
        view.addColumn("节点编号", "nodeNo");
        view.addColumn("URL", "serverUrl").setWidth("400");
        view.defaultInit();
        view.addButton(Buttons.sort());

        // This button passes the forward "nodedept", so show() picks the department page and
        // createShowView builds no dialog for it.
        view.addColumn("部门管理", Buttons.edit("nodedept", "部门管理"));

        // Each button calls a JavaScript function with the row's nodeId put in place of ${nodeId}.
        // The functions are expected in node.js, which is imported below.
        view.addColumn("初始化节点", new CButton("初始化节点", "initNode(${nodeId})"));
        view.addColumn("初始化基础数据", new CButton("初始化基础数据", "initData(${nodeId})"));

        view.importJs("/distributed/node.js");
        return view;
    }

    protected Object createShowView() throws Exception
    {
        // For the nodedept forward no dialog view is built, and null is returned instead.
        if (!"nodedept".equals(getForward()))
        {
            SimpleDialogView view = new SimpleDialogView();
            view.addComponent("节点名称", "nodeName");
            view.addComponent("节点编号", "nodeNo");
            view.addComponent("主键前缀", "prefix");
            view.addComponent("连接池", "dbName");
            view.addComponent("URL", "serverUrl");
            view.addComponent("移动URL", "serverUrl2");
            view.addComponent("默认节点", "defaultNode");
            view.addComponent("转发模式", "mode");
            view.addComponent("公网地址", "internetUrl");
            view.addComponent("cookieName", "sessionCookieName");
            view.addComponent("转发地址", new CTextArea("dtPath"));
            view.addDefaultButtons();
            return view;
        }

        return null;
    }

    @Override
    public void afterChange() throws Exception
    {
        // The base class runs first, then the node configuration is flagged as changed.
        super.afterChange();
        Node.setUpdated();
    }

    /**
     * Delegates to NodeInitService.initNode, which creates the node's sync tables, writes its
     * prefix and number and starts synchronisation.
     */
    @Service
    @ObjectResult
    public void initNode(Integer nodeId) throws Exception
    {
        initService.initNode(nodeId);
    }

    @Service
    @ObjectResult
    public void initData(Integer nodeId) throws Exception
    {
        // The progress info is passed as the DataInitListener, so the table count and the current
        // table name set during the load are stored in it.
        DataInitProgressInfo progressInfo = RequestContext.getContext().getProgressInfo(DataInitProgressInfo.class);
        initService.initData(nodeId, progressInfo);
    }
}
