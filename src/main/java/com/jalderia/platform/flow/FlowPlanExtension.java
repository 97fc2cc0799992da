/*
 * Runs a preset routing plan for a workflow instance: a list of FlowOrder stages ordered by
 * orderIndex, plus FlowStepOrder records that link workflow steps to stages. Orders and the
 * current step's record are loaded lazily through the dao and cached, and the navigation methods
 * work out the current, last and next stages from them. initActions turns planSend and planBack
 * into script actions, accept decides when they are offered, and execute checks the plan and
 * returns receivers built by planSend or planBack. afterSend then records each created step
 * against its stage, using the orderId property that planSend put on the receiver. initPageItems
 * and initForm add a tracking page and limit which parallel opinion fields are writable for the
 * current stage.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.form.IncludePageItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.BaseScriptAction;
import net.cyan.valmiki.flow.DefaultAction;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.flow.NodeReceiverList;
import net.cyan.valmiki.flow.NodeReceiverSelect;
import net.cyan.valmiki.flow.NodeReceiverSelectList;
import net.cyan.valmiki.flow.Script;
import net.cyan.valmiki.flow.SelectMode;
import net.cyan.valmiki.flow.WorkFlowException;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormContext;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.FormRole;
import net.cyan.valmiki.form.PageItem;
import net.cyan.valmiki.form.components.FParallelText;

/**
 * 预设流程的扩展插件
 *
 */
public class FlowPlanExtension extends AbstractFlowExtension
{
    /**
     * Loads stages and step records and saves the records created in afterSend.
     */
    @Inject
    private FlowPlanDao dao;

    /**
     * 预设流程
     */
    @NotSerialized
    private List<FlowOrder> orders;

    /**
     * Loads the instance's stages on the first call and caches them; later calls, including those
     * from execute and planSend, reuse the same list.
     */
    @NotSerialized
    public List<FlowOrder> getOrders() throws Exception
    {
        if (orders == null)
            orders = dao.getOrders(getInstanceId());

        return orders;
    }

    /**
     * Package-private so FlowPlanExtensionFactory can hand over a list; passing null leaves
     * getOrders to load from the dao on its first call.
     */
    void setOrders(List<FlowOrder> orders)
    {
        this.orders = orders;
    }

    /**
     * 流程步骤的执行记录
     */
    @NotSerialized
    private FlowStepOrder stepOrder;

    /**
     * The record for the current step id is cached after the first load; null means the current
     * step is not one of the plan's stages, which getOrder, accept and execute rely on.
     */
    @NotSerialized
    public FlowStepOrder getStepOrder() throws Exception
    {
        if (stepOrder == null)
            stepOrder = dao.getStepOrder(getStepId());

        return stepOrder;
    }

    /**
     * 获取最后一个已处理且未被删除的流程步骤的执行记录
     *
     * @return 流程步骤的执行记录  如果没有这样的记录，则返回null
     * @throws Exception 如果操作数据库时发生错误
     */
    @NotSerialized
    public FlowStepOrder getLastStepOrder() throws Exception
    {
        // Records are scanned from the end, so the last qualifying one in the dao's order wins.
        List<FlowStepOrder> stepOrders = dao.getStepOrders(getInstanceId());
        if (stepOrders.isEmpty())
            return null;

        int n = stepOrders.size();
        for (int i = n - 1; i >= 0; i--)
        {
            FlowStepOrder stepOrder = stepOrders.get(i);
            try
            {
                FlowStep step = (FlowStep) getContext().getFlowContext().getService()
                        .getStep(stepOrder.getStepId().toString());
                // Only a step whose state equals 3 qualifies; any other state moves on to the
                // previous record.
                if (step.getState() != 3)
                    continue;

                return stepOrder;
            }
            catch (WorkFlowException ex)
            {
                // A step whose lookup fails with a message containing "not exists" is skipped; any
                // other workflow error propagates.
                if (!ex.getMessage().contains("not exists"))
                    throw ex;
            }
        }

        return null;
    }

    /**
     * The stage of the current step, or null when the current step has no record.
     */
    @NotSerialized
    public FlowOrder getOrder() throws Exception
    {
        FlowStepOrder stepOrder = getStepOrder();
        if (stepOrder == null)
            return null;

        return getOrder(stepOrder.getOrderId());
    }

    /**
     * The stage of the newest qualifying record from getLastStepOrder, or null when there is none.
     */
    @NotSerialized
    public FlowOrder getLastOrder() throws Exception
    {
        FlowStepOrder stepOrder = getLastStepOrder();

        if (stepOrder != null)
            return getOrder(stepOrder.getOrderId());
        else
            return null;
    }

    /**
     * 根据主键获取经办环节
     *
     * @param orderId 经办环节主键
     * @return 指定主键的经办环节
     * @throws Exception 如果从数据库装载时发生错误
     */
    public FlowOrder getOrder(final Long orderId) throws Exception
    {
        // Linear search that compares orderId with equals; returns null when no stage matches.
        return CollectionUtils.findFirst(getOrders(), item -> item.getOrderId().equals(orderId));
    }

    /**
     * 获取指定的经办环节的下一个经办环节
     *
     * @param order 经办环节
     * @return 下一个经办环节的列表
     * @throws Exception 如果从数据库装载时发生错误
     */
    public List<FlowOrder> getNextOrders(FlowOrder order) throws Exception
    {
        if (order == null)
            return null;

        return getNextOrders(order.getOrderIndex());
    }

    /**
     * 获取某一个经办序号下面的子环节
     *
     * @param orderIndex 经办序号
     * @return 子环节列表
     * @throws Exception 如果从数据库装载时发生错误
     */
    public List<FlowOrder> getNextOrders(final int orderIndex) throws Exception
    {
        // The children are the stages exactly one level deeper: 0 yields every stage with index 1,
        // and 2 yields those with index 3; a deepest stage yields an empty list.
        return CollectionUtils.filter(getOrders(),
                item -> item.getOrderIndex() == orderIndex + 1);
    }

    /**
     * 下一个经办环节列表
     */
    @NotSerialized
    public List<FlowOrder> getNextOrders() throws Exception
    {
        FlowOrder order = getOrder();

        // Inside the plan, the next stages follow the current one.
        if (order != null)
            return getNextOrders(order);
        else
        {
            // Outside the plan, next stages exist only when the node carries a DefaultAction with
            // id "planFlow". They then follow the last qualifying stage, or start at index 1 when
            // no stage has run yet; without that action the result is null.
            FlowNode flowNode = getFlowContext().getNode();
            for (Action action : flowNode.getActions())
            {
                if (action instanceof DefaultAction && "planFlow".equals(action.getActionId()))
                {
                    FlowOrder lastOrder = getLastOrder();
                    if (lastOrder != null)
                        return getNextOrders(lastOrder);
                    else
                        return getNextOrders(0);
                }
            }

            return null;
        }
    }

    /**
     * 下一个经办环节
     */
    @NotSerialized
    public FlowOrder getNextOrder() throws Exception
    {
        List<FlowOrder> nextOrders = getNextOrders();

        if (nextOrders == null || nextOrders.isEmpty())
            return null;

        // Returns the first of possibly several parallel next stages; accept uses it to enable
        // planSend.
        return nextOrders.get(0);
    }

    /**
     * Returns an existing step record attached to any next stage, checking stages in list order
     * and records in dao order; null when none exists.
     */
    @NotSerialized
    public FlowStepOrder getNextStepOrder() throws Exception
    {
        List<FlowOrder> nextOrders = getNextOrders();
        if (nextOrders == null || nextOrders.size() == 0)
            return null;

        List<FlowStepOrder> stepOrders = dao.getStepOrders(getInstanceId());

        if (stepOrders.size() == 0)
            return null;

        for (FlowOrder order : nextOrders)
        {
            for (FlowStepOrder stepOrder : stepOrders)
            {
                if (order.getOrderId().equals(stepOrder.getOrderId()))
                    return stepOrder;
            }
        }

        return null;
    }

    /**
     * 功能函数的文件路径
     */
    public String getJsFile()
    {
        return "/platform/flow/plan.js";
    }

    /**
     * 将原有的planSend和planBack的动作替换为脚本动作
     *
     * @param actions 可用的action列表
     * @param context 流程组件上下文
     * @throws Exception 如果从数据库装载时发生错误
     */
    @Override
    public void initActions(List<Action> actions, FlowComponentContext context) throws Exception
    {
        super.initActions(actions, context);

        int n = actions.size();

        for (int i = 0; i < n; i++)
        {
            Action action = actions.get(i);
            // The replacement keeps the id, the name and the list position, so accept and execute
            // still match these actions by id.
            if (action instanceof DefaultAction &&
                    ("planSend".equals(action.getActionId()) || "planBack".equals(action.getActionId())))
            {
                String actionId = action.getActionId();
                BaseScriptAction scriptAction = new BaseScriptAction(actionId, action.getActionName());
                scriptAction.setScript(new Script("return null;", "mvel"));
                scriptAction.setClient(false);

                actions.set(i, scriptAction);
            }
        }
    }

    /**
     * 当前用户是否能够使用流程动作，planSend在存在下一个经办环节时可用，planBack在当前步骤属于预设流程时可用
     *
     * @param action  流程动作
     * @param context 流程组件上下文
     * @return 当前用户能够使用流程动作时返回true
     * @throws Exception 如果执行sql的时候发生错误
     */
    @Override
    public boolean accept(Action action, FlowComponentContext context) throws Exception
    {
        // Both checks may hit the dao through getNextOrder or getOrder while the caches are empty.
        if ("planSend".equals(action.getActionId()))
            return getNextOrder() != null;
        else if ("planBack".equals(action.getActionId()))
            return getOrder() != null;
        else
            return super.accept(action, context);
    }

    /**
     * 执行自定义的预设流程动作
     *
     * @param action  流程动作
     * @param context 流程组件上下文
     * @return 选择接收者数据
     * @throws Exception 如果执行sql的时候发生错误
     */
    public Object execute(Action action, FlowComponentContext context) throws Exception
    {
        String actionId = action.getActionId();
        // Any other action id returns null with no side effects.
        if (!"planSend".equals(actionId) && !"planBack".equals(actionId))
            return null;

        List<FlowOrder> orders = getOrders();

        if (orders.isEmpty())
            throw new NoErrorException("cyan.valmiki.flowplan.noPlan");

        // index holds the highest stage index seen so far. A stage may repeat it or fall below it,
        // but rising above it must be by exactly one: indices 1,1,2,3 pass, while 1,3 fails and
        // reports 2.
        int index = 0;

        for (FlowOrder order : orders)
        {
            // Every stage must have a receiver list before anything is routed.
            if (order.getReceiver() == null)
                throw new NoErrorException("cyan.valmiki.flowplan.noRreceiver", order.getNodeName());

            Integer orderIndex = order.getOrderIndex();

            if (orderIndex > index)
            {
                if (orderIndex != index + 1)
                    throw new NoErrorException("cyan.valmiki.flowplan.noOrderIndex", index + 1);
                else
                    index = orderIndex;
            }
        }

        // Removing the first four characters turns "planSend" into "SEND" and "planBack" into
        // "BACK", matching the FlowPlanAction constants.
        FlowPlanAction planAction = FlowPlanAction.valueOf(actionId.substring(4).toUpperCase());

        FlowStepOrder stepOrder = getStepOrder();

        // With no record, the current step is outside the plan, so the action routes directly
        // without looking at sibling steps.
        if (stepOrder == null)
        {
            if (planAction == FlowPlanAction.SEND)
                return planSend();
            else
                return planBack();
        }
        else
        {
            // The chosen action is stored on the record so that sibling steps can read it in the
            // scan below.
            stepOrder.setAction(planAction);
            dao.update(stepOrder);
        }

        FlowContext flowContext = context.getFlowContext();
        List<Action> actions = flowContext.getNode().getActions();
        // When the node does not also offer the opposite plan action, this action routes at once
        // without waiting on siblings.
        if (planAction == FlowPlanAction.SEND)
        {
            if (!CollectionUtils.any(actions, action1 -> "planBack".equals(action1.getActionId())))
                return planSend();
        }
        else if (planAction == FlowPlanAction.BACK)
        {
            if (!CollectionUtils.any(actions, action1 -> "planSend".equals(action1.getActionId())))
                return planBack();
        }

        FlowStep step = flowContext.getStep();
        String stepId = step.getStepId();
        List<String> preStepIds = step.getPreStepIds();

        // Siblings are the other steps whose predecessor ids include all of this step's
        // predecessor ids; only those with a plan record count.
        List<FlowStep> allSteps = flowContext.getService().getAllSteps();

        // existsBack starts true for a back action, and lastStep becomes false when any counted
        // sibling is in state 0, 2 or 15.
        boolean existsBack = planAction == FlowPlanAction.BACK;
        boolean lastStep = true;

        for (FlowStep otherStep : allSteps)
        {
            String otherStepId = otherStep.getStepId();
            if (otherStepId.equals(stepId) || otherStep.getPreStepIds() == null ||
                    !otherStep.getPreStepIds().containsAll(preStepIds))
                continue;

            FlowStepOrder otherStepOrder = dao.getStepOrder(Long.valueOf(otherStep.getStepId()));
            if (otherStepOrder != null)
            {
                if (otherStepOrder.getAction() == FlowPlanAction.BACK)
                    existsBack = true;

                if (otherStep.getState() == 0 ||
                        otherStep.getState() == 2 ||
                        otherStep.getState() == 15)
                    lastStep = false;
            }
        }

        // The sibling that finishes last routes for the whole group: it sends back if it or any
        // sibling chose back, and sends forward otherwise.
        if (lastStep)
            return existsBack ? planBack() : planSend();
        else
        {
            // Otherwise this step is closed with state 3, dispose time and dealer, saved, and
            // answered with a single receiver for node "#end", which leaves the routing to a later
            // sibling.
            step.setState(3);
            step.setDisposeTime(new Date());
            step.setDealerName(context.getUserInfo().getUserName());

            flowContext.updateStep();

            List<NodeReceiver> receivers = new ArrayList<NodeReceiver>();
            NodeReceiverSelect receiver = new NodeReceiverSelect("#end", null, null);
            receivers.add(receiver);
            return new NodeReceiverList(receivers);
        }
    }

    /**
     * 预设流程送审
     *
     * @return 选择接收者数据
     * @throws Exception 如果进行数据库连接发生错误
     */
    public Object planSend() throws Exception
    {
        List<FlowOrder> nextOrders = getNextOrders();

        if (nextOrders != null && !nextOrders.isEmpty())
        {
            // One receiver is built for each person in each next stage. The stage id goes into
            // both "group" and "orderId", and afterSend reads "orderId" back to link the created
            // steps.
            List<NodeReceiverSelect> receiverSelects = new ArrayList<NodeReceiverSelect>();
            for (FlowOrder nextOrder : nextOrders)
            {
                List<ReceiverItem> receiver = nextOrder.getReceiver();
                String nodeId = nextOrder.getNodeId();
                Long orderId = nextOrder.getOrderId();
                for (ReceiverItem item : receiver)
                {
                    NodeReceiverSelect receiverSelect = new NodeReceiverSelect(nodeId, item.getReceiver(),
                            item.getReceiverName());
                    receiverSelect.setProperty("deptId", item.getDeptId());
                    receiverSelect.setProperty("group", orderId);
                    receiverSelect.setProperty("parallel", nextOrder.getParallel());
                    receiverSelect.setProperty("orderId", orderId);
                    receiverSelect.setSelectMode(SelectMode.no);
                    receiverSelects.add(receiverSelect);
                }
            }

            return new NodeReceiverSelectList(receiverSelects);
        }
        else
            return null;
    }

    /**
     * 预设流程退回
     *
     * @return 选择接收者数据
     * @throws Exception 如果进行数据库连接发生错误
     */
    public Object planBack() throws Exception
    {
        List<FlowOrder> orders = getOrders();
        if (orders != null && !orders.isEmpty())
        {
            // Routing goes back to the step that created the plan, found through the first stage's
            // createStepId, reusing that step's node, receiver and deptId.
            FlowOrder order = orders.get(0);
            Long createStepId = order.getCreateStepId();

            FlowStep step = context.getFlowContext().getService().getStep(createStepId.toString());

            List<NodeReceiverSelect> receiverSelects = new ArrayList<NodeReceiverSelect>();

            NodeReceiverSelect receiverSelect = new NodeReceiverSelect(step.getNodeId(), step.getReceiver(),
                    step.getReceiverName());

            receiverSelect.setProperty("deptId", step.getProperty("deptId"));
            receiverSelect.setSelectMode(SelectMode.no);

            receiverSelects.add(receiverSelect);

            return new NodeReceiverSelectList(receiverSelects);
        }
        else
            return null;
    }

    /**
     * 送审完成后，将本次送审生成的环节加入到预设流程的执行记录中
     *
     * @param context      流程组件上下文
     * @param receiverMap  接收者选择数据
     * @throws Exception 如果进行数据库连接发生错误
     */
    public void afterSend(FlowComponentContext context,
            Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception
    {
        super.afterSend(context, receiverMap);

        String actionId = context.getFlowPage().getActionId();
        // Only sends started through planSend are recorded.
        if ("planSend".equals(actionId))
        {
            for (Map.Entry<String, List<List<NodeReceiver>>> entry : receiverMap.entrySet())
            {
                List<List<NodeReceiver>> list = entry.getValue();
                for (List<NodeReceiver> nodeReceiverList : list)
                {
                    for (NodeReceiver nodeReceiver : nodeReceiverList)
                    {
                        // convertType reads the "orderId" property as a Long; receivers without
                        // one, such as those not built by planSend, are skipped.
                        Long orderId = (Long) DataConvert.convertType(Long.class,
                                nodeReceiver.getProperty("orderId"));
                        if (!Null.isNull(orderId))
                        {
                            // Each created step gets its own record tied to its stage;
                            // getStepOrder finds the record later, when that step is handled.
                            Long stepId = Long.valueOf(nodeReceiver.getStepId());
                            FlowStepOrder stepOrder = new FlowStepOrder();
                            stepOrder.setStepId(stepId);
                            stepOrder.setInstanceId(context.getInstanceId());
                            stepOrder.setReceiveTime(new Date());
                            stepOrder.setOrderId(orderId);

                            dao.save(stepOrder);
                        }
                    }
                }
            }
        }
    }

    /**
     * 办理页面增加预设流程执行动作的跟踪页面
     *
     * @param items    页面项列表
     * @param formName 表单名
     * @param context  流程组件上下文
     * @throws Exception 如果进行数据库连接发生错误
     */
    public void initPageItems(List<PageItem> items, String formName, FlowComponentContext context) throws Exception
    {
        super.initPageItems(items, formName, context);

        // The tracking page is added only to the main form, where the form name is empty, and only
        // when the plan has stages.
        if (StringUtils.isEmpty(formName))
        {
            List<FlowOrder> orders = getOrders();
            if (!orders.isEmpty())
                items.add(new IncludePageItem("/platform/flow/plan_track.ptl", "预设流程跟踪"));
        }
    }

    /**
     * 如果当前环节是预设流程中的一个环节且指定了意见列表，则只给列表中的并行意见组件赋予可写权限
     *
     * @param formContext 表单上下文
     * @param context     流程组件上下文
     * @throws Exception 如果进行数据库连接发生错误
     */
    public void initForm(FormContext formContext, FlowComponentContext context) throws Exception
    {
        super.initForm(formContext, context);

        // Applies only to the main form and only when the current step belongs to a stage with a
        // non-empty opinion list.
        if (StringUtils.isEmpty(formContext.getFormName()))
        {
            FlowOrder order = getOrder();
            if (order != null)
            {
                String[] opinionList = order.getOpinionList();
                if (opinionList != null && opinionList.length > 0)
                {
                    FormRole role = formContext.getRole();

                    // Edits go to the cloneRole() result, which replaces the context's role at the
                    // end.
                    role = role.cloneRole();

                    for (FormPage page : formContext.getForm().getPages())
                    {
                        for (FormComponent component : page.getComponents())
                        {
                            // getAllComponents also reaches nested components, so parallel opinion
                            // fields inside containers are covered.
                            for (FormComponent component1 : component.getAllComponents())
                            {
                                if (component1 instanceof FParallelText)
                                {
                                    String name = component1.getName();

                                    // Authorities are keyed by page name and component name, for
                                    // example "main.opinion".
                                    String fullName = page.getName() + "." + name;

                                    Set<String> authority = role.getAuthority(fullName);
                                    // An empty authority set is replaced by a new HashSet stored
                                    // in the role and then fetched again, so the add or remove
                                    // below acts on the set the role holds.
                                    if (authority.isEmpty())
                                    {
                                        role.setAuthority(fullName, new HashSet<String>());
                                        authority = role.getAuthority(fullName);
                                    }

                                    // With an opinion list of ["a"], field a becomes writable and
                                    // field b loses writable.
                                    if (CollectionUtils.contains(opinionList, name))
                                        authority.add("writable");
                                    else
                                        authority.remove("writable");
                                }
                            }
                        }
                    }

                    formContext.setRole(role);
                }
            }
        }
    }
}
