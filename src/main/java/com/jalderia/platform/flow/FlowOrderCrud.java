/*
 * Serves the /flow/order CRUD for the planned routing orders (FlowOrder rows) of one flow
 * instance: which node each order is for, who receives it, how it is handled, and which opinion
 * fields it may write. The request-bound fields instanceId, stepId, flowId and pageClass must be
 * set before any call, because the lazily cached Flow and FlowPage are built from them. The first
 * time the list is shown for an instance with no orders, a depth-first walk from the current
 * step's node stores one order per reachable node. After that, users edit orders in the dialog,
 * and up and down swap the orderIndex of neighbouring rows. Orders that share an orderIndex are
 * the ones shown as handled in parallel.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.form.SystemFormContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.ExceptionUtils;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.components.CCheckboxGroup;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.Flow;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.FlowUtils;
import net.cyan.valmiki.flow.NodeReceiverSelect;
import net.cyan.valmiki.flow.Route;
import net.cyan.valmiki.flow.RouteGroup;
import net.cyan.valmiki.flow.SelectType;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.FormRole;
import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.components.FParallelText;

@Service(url = "/flow/order")
public class FlowOrderCrud extends BaseNormalCrud<FlowOrder, Long>
{
    /**
     * Reads the instance's orders in orderIndex, orderId order and persists both generated rows
     * and swapped indices.
     */
    @Inject
    private FlowPlanDao dao;

    private Long instanceId;

    private Long stepId;

    private Integer flowId;

    /**
     * Cached by getFlow from flowId on first use and reused for the rest of this object's life.
     */
    private Flow flow;

    private String pageClass;

    /**
     * Built once from pageClass by getFlowPage; it supplies the current node, form context, roles
     * and script context.
     */
    private FlowPage flowPage;

    /**
     * Set only by receiverSelect, to the route group that leads to the chosen node; stays null
     * until then, or when no route group leads there.
     */
    private Action flowAction;

    /**
     * Highest orderIndex handed out during one initOrders run; it is reset to 0 at the start, so
     * each generation numbers from 1.
     */
    private int maxIndex;

    public FlowOrderCrud()
    {
        // Same ordering as FlowPlanDao.getOrders, so rows shown next to each other are exactly the
        // neighbours that up and down swap.
        addOrderBy("orderIndex");
        addOrderBy("orderId");
        setPageSize(-1);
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

    public Integer getFlowId()
    {
        return flowId;
    }

    public void setFlowId(Integer flowId)
    {
        this.flowId = flowId;
    }

    public String getPageClass()
    {
        return pageClass;
    }

    public void setPageClass(String pageClass)
    {
        this.pageClass = pageClass;
    }

    public Action getFlowAction()
    {
        return flowAction;
    }

    private Flow getFlow() throws Exception
    {
        if (flow == null)
        {
            flow = FlowApi.getFlow(flowId);
        }

        return flow;
    }

    private FlowPage getFlowPage() throws Exception
    {
        if(flowPage == null)
        {
            // asSubclass throws ClassCastException when pageClass names a class that is not a
            // FlowPage; passing false leaves static initialisation to its first use inside
            // Tools.getBean.
            Class<? extends FlowPage> flowPageClass =
                    Class.forName(pageClass, false, FlowOrderCrud.class.getClassLoader()).asSubclass(FlowPage.class);
            flowPage = (FlowPage) Tools.getBean(flowPageClass);
            // Set only when the page is created, so a later change to stepId on this object does
            // not reach the cached page.
            flowPage.setStepId(stepId);
        }

        return flowPage;
    }

    /**
     * Options for the opinionList checkbox group: the names of every FParallelText component on
     * any page of the form, nested ones included through getAllComponents. The set collapses names
     * repeated across pages into one entry, and null is returned when the page has no form
     * context.
     */
    @NotSerialized
    @Select(field = "entity.opinionList")
    @NotCondition
    public Collection<String> getOpinions() throws Exception
    {
        SystemFormContext formContext = getFlowPage().getFormContext();
        if(formContext != null)
        {
            Set<String> opinions = new HashSet<String>();

            WebForm form = formContext.getForm();
            for (FormPage page : form.getPages())
            {
                for (FormComponent component : page.getComponents())
                {
                    for (FormComponent c: component.getAllComponents())
                    {
                        if(c instanceof FParallelText)
                        {
                            opinions.add(c.getName());
                        }
                    }
                }
            }

            return opinions;
        }

        return null;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        // Only whether any orders exist matters here; rows are generated once per instance, so
        // later visits keep user edits.
        List<FlowOrder> orders = dao.getOrders(instanceId);
        //还没有流程安排时根据流程生成
        if(orders.isEmpty())
            initOrders();
    }

    /**
     * Options for the node drop-down: a depth-first, preorder list of nodeId to node name,
     * starting from the node after the first start route. The walk starts there even when the flow
     * has several start routes.
     */
    @Select(field = "entity.nodeId")
    public List<KeyValue<String>> getNodes() throws Exception
    {
        List<KeyValue<String>> nodes = new ArrayList<KeyValue<String>>();

        Flow flow = getFlow();
        Route route = (Route) flow.getStartRoutes().get(0);
        FlowNode node = flow.getNode(route.getNextNodeId());
        getNodes(node, nodes, new HashSet<String>());
        return nodes;
    }

    private void getNodes(FlowNode node, List<KeyValue<String>> nodes, Set<String> nodeIds) throws Exception
    {
        String nodeId = node.getNodeId();
        // The visited set stops loops in cyclic flows and keeps each node listed once.
        if(nodeIds.contains(nodeId))
            return;

        // An excluded node is neither listed nor walked past, so nodes reachable only through it
        // are missing from the options.
        if("true".equals(node.getProperty("excludeOrder")))//排除此节点
            return;

        nodes.add(new KeyValue(nodeId, node.getNodeName()));
        nodeIds.add(nodeId);

        Flow flow = getFlow();

        for (Action action : node.getActions())
        {
            if (action instanceof RouteGroup)
            {
                for (Route route : ((RouteGroup) action).getRoutes())
                {
                    String nextNodeId = route.getNextNodeId();
                    // Targets beginning with # are never looked up or listed.
                    if (nextNodeId.startsWith("#"))
                    {
                        continue;
                    }
                    getNodes(flow.getNode(nextNodeId), nodes, nodeIds);
                }
            }
        }

        // Successors from getNextNodeIds are walked after route group targets, so they appear
        // later in the list.
        Set<String> nextNodeIds = node.getNextNodeIds();
        if (nextNodeIds != null)
        {
            for (String nextNodeId : nextNodeIds)
            {
                if (nextNodeId.startsWith("#"))
                {
                    continue;
                }
                getNodes(flow.getNode(nextNodeId), nodes, nodeIds);
            }
        }
    }

    private void initOrders() throws Exception
    {
        maxIndex = 0;

        // Generation starts from the current step's node with create false, so that node gets no
        // order and its successors begin at index 1.
        String nodeId = getFlowPage().getNodeId();
        FlowNode node = getFlow().getNode(nodeId);
        initOrder(node, 0 , new HashSet<String>(), false);
    }

    private void initOrder(FlowNode node, int orderIndex, Set<String> nodeIds, boolean create)
            throws Exception
    {
        String nodeId = node.getNodeId();

        if(nodeIds.contains(nodeId))
            return;

        if("true".equals(node.getProperty("excludeOrder")))//排除此节点
            return;

        if(create)
        {
            // maxIndex tracks the largest index stored so far; later successors read it to number
            // themselves after everything already placed.
            if(orderIndex > maxIndex)
                maxIndex = orderIndex;

            FlowOrder order = initOrder( node);
            order.setOrderIndex(orderIndex);
            dao.add(order);
        }

        nodeIds.add(nodeId);

        Flow flow = getFlow();

        for (Action action : node.getActions())
        {
            if (action instanceof RouteGroup)
            {
                // Computed once before the loop, so every route target of one group shares the
                // same index. Example: from the current node, a group routing to B and C gives
                // both index 1; if B leads on to D, D gets 2 while C keeps 1.
                int childIndex = maxIndex + 1;

                for (Route route : ((RouteGroup) action).getRoutes())
                {
                    String nextNodeId = route.getNextNodeId();
                    if (nextNodeId.startsWith("#"))
                    {
                        continue;
                    }
                    initOrder(flow.getNode(nextNodeId), childIndex, nodeIds, true);
                }
            }
        }

        Set<String> nextNodeIds = node.getNextNodeIds();
        if (nextNodeIds != null)
        {
            for (String nextNodeId : nextNodeIds)
            {
                if (nextNodeId.startsWith("#"))
                {
                    continue;
                }

                // Read again for each successor, so plain next nodes are numbered one after
                // another: after B took 1 and D took 2, a further next node gets 3.
                initOrder(flow.getNode(nextNodeId), maxIndex + 1, nodeIds, true);
            }
        }
    }

    /**
     * Builds an unsaved order for a node, with preset receivers, the opinion fields the node's
     * roles may write, and the node's parallel mode.
     */
    private FlowOrder initOrder( FlowNode node) throws Exception
    {
        String nodeId = node.getNodeId();

        FlowOrder order = new FlowOrder();
        order.setInstanceId(instanceId);
        order.setNodeId(nodeId);
        order.setNodeName(node.getNodeName());
        order.setCreateStepId(stepId);

        FlowPage flowPage = getFlowPage();
        try
        {
            List<NodeReceiverSelect> nodeReceiverSelects = FlowUtils.calculateReceiverList(getFlow(), node,
                    flowPage.getFlowContext().getScriptContext(), null);
            if (nodeReceiverSelects != null && !nodeReceiverSelects.isEmpty())
            {
                List<ReceiverItem> list = new ArrayList<ReceiverItem>();

                // b stays true only while every candidate can be preset as it is; one failing
                // candidate discards the whole list, so the order gets no receivers.
                boolean b = true;
                for (NodeReceiverSelect nodeReceiverSelect : nodeReceiverSelects)
                {
                    String receiver = nodeReceiverSelect.getReceiver();
                    // A select type other than no disqualifies only when there is more than one
                    // candidate; a single candidate is kept whatever its type.
                    if(nodeReceiverSelect.getSelectType()!=SelectType.no && nodeReceiverSelects.size()>1)
                        b=false;

                    // A receiver containing & also stops presetting.
                    if(receiver.contains("&"))
                        b = false;

                    if(!b)
                        break;

                    ReceiverItem receiverItem = new ReceiverItem();
                    receiverItem.setReceiver(receiver);
                    receiverItem.setReceiverName(nodeReceiverSelect.getReceiverName());
                    // A deptId that cannot be converted leaves the item's deptId unset, and the
                    // receiver is still kept.
                    try
                    {
                        receiverItem.setDeptId(DataConvert.convertType(Integer.class,
                                nodeReceiverSelect.getProperty("deptId")));
                    }
                    catch (Exception e)
                    {
                        //ignore
                    }
                    list.add(receiverItem);
                }

                if (b)
                    order.setReceiver(list);
            }
        }
        catch (Throwable ex)
        {
            // Any failure while computing receivers is only logged; the order is still returned,
            // just without receivers.
            ExceptionUtils.logException(ex);
        }

        SystemFormContext formContext = flowPage.getFormContext();
        if (formContext != null)
        {
            // Opinion fields are filled only when the node has roles; otherwise opinions stay
            // unset.
            List<String> roles = flowPage.getRoles(node);
            if (roles != null)
            {
                Set<String> opinions = new HashSet<String>();

                WebForm form = formContext.getForm();
                FormRole role = form.getRole(roles);
                for (FormPage page : form.getPages())
                {
                    for (FormComponent component : page.getComponents())
                    {
                        for (FormComponent c : component.getAllComponents())
                        {
                            if (c instanceof FParallelText)
                            {
                                // Write access is checked by the key pageName.componentName, while
                                // the stored entry is the bare component name.
                                if(role.isWritable(page.getName() + "." + c.getName()))
                                    opinions.add(c.getName());
                            }
                        }
                    }
                }

                // Names are joined with commas in set iteration order, which need not follow the
                // form layout.
                order.setOpinions(StringUtils.concat(opinions, ","));
            }
        }

        order.setParallel(StringUtils.toString(node.getProperty("parallel")));
        return order;
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // Instance, creating step and node name come from server-side state and override what the
        // dialog posted; nodeName is looked up from nodeId, so the two cannot disagree.
        FlowOrder order = this.getEntity();
        order.setInstanceId(instanceId);
        order.setCreateStepId(stepId);

        order.setNodeName(getFlow().getNode(order.getNodeId()).getNodeName());

        return true;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.setTitle("流程安排(序号相同的环节并行处理)");

        view.addColumn("环节名称", "nodeName").setWidth("180");
        view.addColumn("接收者", "receiverName");
        view.addColumn("流转顺序", "orderIndex").setWidth("60");
        view.addColumn("处理方式", "parallelName").setWidth("230");
        view.addColumn("意见栏", "opinions").setWidth("240");
        view.defaultInit(false);

        view.importJs("/platform/flow/order.js");

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.setPage("/platform/commons/edit_big.ptl");

        view.addComponent("环节名称", "nodeId").setProperty("onchange", "nodeChange()");
        view.addComponent("接收者", new CTextArea("receiverName").setProperty("readOnly", true).
                setProperty("onclick", "selectOrderReceiver()"));
        view.addComponent("流转顺序", "orderIndex");
        // The stored codes none, user and dept are the same values that initOrder copies from a
        // node's parallel property.
        view.addComponent("处理方式", new CCombox("parallel",
                new KeyValue("none", "竞争上岗"),
                new KeyValue("user", "并行处理"),
                new KeyValue("dept", "同科室竞争上岗，不同科室并行处理")));
        view.addComponent("意见栏", new CCheckboxGroup("opinionList"));

        view.addDefaultButtons();
        view.importJs("/platform/flow/order.js");
        view.importCss("/platform/flow/order.css");
        return view;
    }

    /**
     * Swaps orderIndex with the row just above it in getOrders order. Example: with indices 1,1,2,
     * moving the third row up gives it 1 and the second row 2, but moving the second row up swaps
     * 1 with 1 and changes nothing. The first row, or an unknown id, also changes nothing.
     */
    @Service
    @ObjectResult
    public void up(Long orderId) throws Exception
    {
        List<FlowOrder> orders = dao.getOrders(instanceId);
        int n = orders.size();

        for (int i = 0; i < n; i++)
        {
            FlowOrder order = orders.get(i);
            if (order.getOrderId().equals(orderId))
            {
                if (i > 0)
                {
                    FlowOrder prevOrder = orders.get(i - 1);

                    Integer orderIndex = order.getOrderIndex();
                    order.setOrderIndex(prevOrder.getOrderIndex());
                    dao.update(order);

                    prevOrder.setOrderIndex(orderIndex);
                    dao.update(prevOrder);
                }

                break;
            }
        }
    }

    /**
     * Mirror of up, using the row just below; the last row, or an unknown id, changes nothing.
     */
    @Service
    @ObjectResult
    public void down(Long orderId) throws Exception
    {
        List<FlowOrder> orders = dao.getOrders(instanceId);
        int n = orders.size();

        for (int i = 0; i < n; i++)
        {
            FlowOrder order = orders.get(i);
            if (order.getOrderId().equals(orderId))
            {
                if (i < n - 1)
                {
                    FlowOrder nextOrder = orders.get(i + 1);

                    Integer orderIndex = order.getOrderIndex();
                    order.setOrderIndex(nextOrder.getOrderIndex());
                    dao.update(order);

                    nextOrder.setOrderIndex(orderIndex);
                    dao.update(nextOrder);
                }

                break;
            }
        }
    }

    /**
     * Prefills the dialog when a node is chosen; the order is returned, not stored. A new entry is
     * placed after all others, so a last index of 3 gives 4 and an empty plan gives 1; an existing
     * entry gets no index from here.
     */
    @Service
    public FlowOrder initOrder(String nodeId) throws Exception
    {
        FlowOrder flowOrder = initOrder(getFlow().getNode(nodeId));
        if(getEntity() == null || getEntity().getOrderId() == null)
        {
            List<FlowOrder> orders = dao.getOrders(instanceId);
            if(orders.isEmpty())
                flowOrder.setOrderIndex(1);
            else
                flowOrder.setOrderIndex(orders.get(orders.size() - 1).getOrderIndex() + 1);
        }

        return flowOrder;
    }

    /**
     * Raw receiver candidates for a node, without the filtering that initOrder applies before
     * presetting.
     */
    @Service
    public List<NodeReceiverSelect> getReceiver(String nodeId) throws Exception
    {
        FlowNode node = getFlow().getNode(nodeId);
        return FlowUtils.calculateReceiverList(getFlow(), node, getFlowPage().getFlowContext().getScriptContext(), null);
    }

    /**
     * Scans nodes for the first route group with a route to nodeId and exposes that group through
     * getFlowAction for the forward page. It returns null in every case, so flowAction alone
     * carries the result.
     */
    @Service(url = "/flow/order/receiver")
    @Forward(page="/platform/flow/receiverselect.ptl")
    public String receiverSelect(String nodeId) throws Exception
    {
        Flow flow = getFlow();
        for (FlowNode node : flow.getNodes())
        {
            boolean b = false;
            for (Action action : node.getActions())
            {
                if (action instanceof RouteGroup)
                {
                    for (Route route : ((RouteGroup) action).getRoutes())
                    {
                        if (route.getNextNodeId().equals(nodeId))
                        {
                            flowAction = action;
                            b = true;
                            break;
                        }
                    }
                    if (b)
                        break;
                }
            }

            if (flowAction != null)
                return null;
        }

        return null;
    }
}
