/*
 * Handles several flow work items as one batch. Each step ID from the request becomes a FlowPage
 * of the class chosen by its flow instance's tag, shown once and cached. getActions and
 * getOpinions narrow the pages down to what every one of them shares, so the batch screen offers
 * only common actions and opinion fields. Each submission first copies the entered opinions into
 * every page's form and saves them. It then runs the chosen action, pass, accept or send on each
 * page in turn, while end tries to close each flow by its own stop-like action. Subclasses supply
 * the FlowPage class for each tag.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.DefaultAction;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.flow.NodeReceiverSelect;
import net.cyan.valmiki.flow.NodeReceiverSelectList;
import net.cyan.valmiki.flow.Route;
import net.cyan.valmiki.flow.RouteGroup;
import net.cyan.valmiki.flow.SelectType;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormData;
import net.cyan.valmiki.form.PageData;
import net.cyan.valmiki.form.SimpleComponentData;
import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.components.FParallelText;
import net.cyan.valmiki.form.components.FTextArea;
import net.cyan.valmiki.form.components.ParallelTextData;

/**
 * 流程批量办理的后台处理
 */
@Service
public abstract class BatchFlowPage
{
    /**
     * Supplies the current user's bureau ID, which is returned as the business department ID.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Created on first use by getSystemFlowDao; subclasses replace it by overriding
     * createSystemFlowDao.
     */
    private SystemFlowDao systemFlowDao;

    /**
     * Step IDs of the work items in the batch, bound from the request; getPages and show rely on
     * them being set.
     */
    private Long[] stepIds;

    //分别代表每条流程
    private List<FlowPage> pages;

    /**
     * Cached result of getActions, built on the first call and kept out of serialization.
     */
    @NotSerialized
    private List<Action> actions;

    /**
     * Cached result of getOpinions, built on the first call and kept out of serialization.
     */
    @NotSerialized
    private List<String> opinions;

    //用户选择的动作
    private String actionId;

    /**
     * 业务部门Id，取当前用户所属的单位Id
     *
     * @return 业务部门Id
     */
    public Integer getBusinessDeptId()
    {
        return userOnlineInfo.getBureauId();
    }

    public Long[] getStepIds()
    {
        return stepIds;
    }

    public void setStepIds(Long[] stepIds)
    {
        this.stepIds = stepIds;
    }

    public String getActionId()
    {
        return actionId;
    }

    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }

    /**
     * 获得对FlowPage的实现类
     *
     * @param flowTag 流程类型
     * @return FlowPage实现类
     */
    protected abstract Class<? extends FlowPage> getFlowPageClass(String flowTag) throws Exception;

    /**
     * Hook for subclasses; by default it takes the shared DefaultSystemFlowDao from its provider.
     */
    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        return DefaultSystemFlowDao.getInstance();
    }

    protected SystemFlowDao getSystemFlowDao() throws Exception
    {
        // Created lazily and reused by later calls.
        if (systemFlowDao == null)
            systemFlowDao = createSystemFlowDao();
        return systemFlowDao;
    }

    /**
     * 获得批量办理的各个页面，对每个stepId创建对应流程类型的FlowPage类的实例并显示
     *
     * @return 所有的FlowPage列表
     * @throws Exception
     */
    protected List<FlowPage> getPages() throws Exception
    {
        // The list is built once, so each page is shown only once per batch object. A stepId for
        // which getPage returns null is skipped, so the list can be shorter than stepIds.
        if (pages == null)
        {
            pages = new ArrayList<FlowPage>(stepIds.length);
            for (Long stepId : stepIds)
            {
                FlowPage page = getPage(stepId);
                if (page != null)
                {
                    page.show();
                    pages.add(page);
                }
            }
        }

        return pages;
    }

    protected FlowPage getPage(Long stepId) throws Exception
    {
        // Resolves the step, then its flow instance, whose flow tag selects the FlowPage subclass.
        // The bean comes from Tools.getBean and is only bound to the step here; show is called
        // later by getPages.
        SystemFlowDao dao = getSystemFlowDao();

        SystemFlowStep flowStep = dao.getFlowStep(stepId);
        SystemFlowInstance flowInstance = dao.getFlowInstance(flowStep.getInstanceId());

        String flowTag = flowInstance.getFlowTag();

        Class<? extends FlowPage> c = getFlowPageClass(flowTag);
        FlowPage flowPage = Tools.getBean(c);

        flowPage.setStepId(stepId);

        return flowPage;
    }

    /**
     * 获得所有流程中可执行的动作.
     * 每个流程取动作的集合是通过flowPage.getActions()的，然后只有
     * 是接收或者办结动作或者其他流程路由组中包含某个动作，则该动作能够加到可执行动作的列表中
     *
     * @return 可执行动作列表
     */
    public List<Action> getActions() throws Exception
    {
        // The first page seeds the list with its executable actions, leaving out the fixed stop
        // actions. Each later page removes every action it does not also offer as executable,
        // except accept. stopable stays true only while every page has an executable stop action.
        // Example: page A offers pass and end, and page B offers pass and a route group leading to
        // #end. The list ends as just pass, both pages can stop, so ENDACTION is appended.
        if (actions == null)
        {
            boolean stopable = true;
            for (FlowPage page : getPages())
            {
                boolean stopable1 = false; //是否有一个流程允许办结
                // True only for the first page, whose actions seed the list.
                if (actions == null)
                {
                    actions = new ArrayList<Action>();

                    for (Action action : page.getActions())
                    {
                        if (isExecutable(action, page))
                        {
                            if (!isStopAction0(action)) //特定的办结动作不加入列表，办结按钮另行处理
                                actions.add(action);

                            // Fixed stop actions are counted here even though they stay out of the
                            // list, so an end button can still be offered for the batch.
                            if (isStopAction(action) && stopable && !stopable1)
                                stopable1 = true;
                        }
                    }

                    if (!stopable1)
                        stopable = false;

                    // No action is shared and some page cannot stop, so later pages cannot change
                    // the result and the scan ends early.
                    if (actions.size() == 0 && !stopable)
                        break;
                }
                else
                {
                    List<Action> actions1 = page.getActions();

                    //过滤，只保留相同的动作，并且剩余的按钮需要支持动作
                    Iterator<Action> iterator = actions.iterator();

                    while (iterator.hasNext())
                    {
                        Action action = iterator.next();
                        // Once seeded, accept is never removed by later pages, even if they do not
                        // offer it.
                        if (!"accept".equals(action.getActionId()))
                        {
                            boolean exists = false;
                            for (Action action1 : actions1)
                            {
                                if (action.getActionId().equals(action1.getActionId()) && isExecutable(action1, page))
                                {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists)
                                iterator.remove();
                        }
                    }

                    // After one page lacks a stop action, later pages are no longer checked for
                    // one.
                    if (stopable)
                    {
                        for (Action action : actions1)
                        {
                            if (isStopAction(action) && isExecutable(action, page))
                            {
                                stopable1 = true;
                                break;
                            }
                        }

                        if (!stopable1)
                            stopable = false;
                    }

                    if (actions.size() == 0 && !stopable)
                        break;
                }
            }

            // If a route group reaching #end survived the filtering, it already acts as the end
            // button and ENDACTION is not added.
            if (stopable) //所有工单都可以办结
            {
                //列表中已有办结动作时，不再添加办结按钮
                for (Action action : actions)
                {
                    if (isStopAction(action))
                    {
                        stopable = false;
                        break;
                    }
                }

                if (stopable)
                    actions.add(DefaultAction.ENDACTION);
            }
        }

        return actions;
    }

    /**
     * 是否是一个特定的“办结”动作
     *
     * @param action 动作对象
     * @return 动作是'end', 'passEnd', 'copyReply','stop' 则返回true，否则返回false
     * @throws Exception
     */
    protected boolean isStopAction0(Action action) throws Exception
    {
        // Matches on the action ID only, whatever the action's class.
        return "stop".equals(action.getActionId()) ||
                "end".equals(action.getActionId()) ||
                "passEnd".equals(action.getActionId()) ||
                "copyReply".equals(action.getActionId());
    }

    /**
     * 是否是办结动作
     *
     * @param action 动作对象
     * @return 如果是特定的办结动作或者路由组中有路由指向结束节点，则返回true，否则返回false
     * @throws Exception
     */
    protected boolean isStopAction(Action action) throws Exception
    {
        if (isStopAction0(action))
            return true;

        // A route group counts as stopping when any one of its routes leads to the node ID #end.
        if (action instanceof RouteGroup)
        {
            List<Route> routes = ((RouteGroup) action).getRoutes();

            for (Route route : routes)
            {
                if ("#end".equals(route.getNextNodeId()))
                    return true;
            }
        }

        return false;
    }

    /**
     * 是否是一个可执行的动作
     *
     * @param action   动作对象
     * @param flowPage FlowPage的实现类
     * @return 如果动作是路由组或者'pass','accept'或者特定的办结动作，则返回true,否则返回false
     * @throws Exception
     */
    protected boolean isExecutable(Action action, FlowPage flowPage) throws Exception
    {
        // Every route group qualifies, whatever its routes. Of other actions, only pass, accept
        // and the fixed stop IDs qualify.
        return action instanceof RouteGroup ||
                "pass".equals(action.getActionId()) ||
                "accept".equals(action.getActionId()) ||
                isStopAction0(action);
    }

    /**
     * 获得动作的名称
     *
     * @param action 动作对象
     * @return 动作名称
     * @throws Exception
     */
    public String getActionName(Action action) throws Exception
    {
        return action.getActionName();
    }

    /**
     * 获得可以提交意见的组件列表，同样是获得所有流程的可以提交意见的组件，然后取他们的交集
     *
     * @return 可以提交意见的组件列表
     */
    public List<String> getOpinions() throws Exception
    {
        // Uses the same intersection scheme as getActions: the first page seeds the names in form
        // order, and later pages can only remove names.
        if (opinions == null)
        {
            for (FlowPage flowPage : getPages())
            {
                if (opinions == null)
                {
                    // The list is created even when the first page has no form context; in that
                    // case no opinion field is offered for the batch.
                    opinions = new ArrayList<String>();

                    SystemFormContext formContext = flowPage.getFormContext();

                    if (formContext != null)
                    {
                        WebForm form = formContext.getForm();
                        //先按表单顺序取所有可写的组件
                        for (PageData pageData : formContext.getFormData().getPages())
                        {
                            if (pageData.isDisplay())
                            {
                                for (ComponentData data : pageData)
                                {
                                    String name = data.getFullName();

                                    // Names are full component names, possibly dotted, and
                                    // getLabel shortens them for display.
                                    FormComponent component = form.getComponent(name);
                                    //只考虑FParallelText和名称中不含标题关键字的textarea
                                    if ((component instanceof FParallelText ||
                                            (component instanceof FTextArea && !name.contains("标题"))) &&
                                            formContext.isWritable(name))
                                        opinions.add(name);
                                }
                            }
                        }
                    }
                }
                else
                {
                    SystemFormContext formContext = flowPage.getFormContext();
                    if (formContext != null)
                    {
                        WebForm form = formContext.getForm();
                        FormData formData = formContext.getFormData();
                        for (Iterator<String> iterator = opinions.iterator(); iterator.hasNext(); )
                        {
                            //再取交集，获得所有流程都可提交的
                            String name = iterator.next();
                            ComponentData data = formData.getData(name);
                            // A name missing from this page's data, or on a page not displayed
                            // here, drops out of the intersection.
                            if (data != null && data.getPage().isDisplay())
                            {
                                FormComponent component = form.getComponent(name);
                                // Later pages do not recheck the title keyword, because names
                                // containing it were never added by the first page.
                                if (!(component instanceof FParallelText || component instanceof FTextArea) ||
                                        !formContext.isWritable(name))
                                    iterator.remove();
                            }
                            else
                                iterator.remove();
                        }
                    }
                }
            }
        }

        return opinions;
    }

    /**
     * 如果意见的名称是多级（点分割的），只获取最后一级的名称即可
     *
     * @param name 控件名称
     * @return 没有多级结构的名称
     */
    public String getLabel(String name)
    {
        // Example: a.b.opinion gives opinion. A name whose only dot comes first, such as .x, is
        // returned whole, because index 0 is not above 0.
        int index = name.lastIndexOf('.');
        if (index > 0)
            return name.substring(index + 1);
        else
            return name;
    }

    /**
     * 保存意见
     */
    public void saveOpinion() throws Exception
    {
        // Each opinion field is read from the request parameter with the same name.
        RequestContext context = RequestContext.getContext();

        List<String> opinions = getOpinions();
        List<FlowPage> pages = getPages();

        boolean b = false;
        for (String name : opinions)
        {
            String value = context.get(name);

            // An empty value leaves existing opinions untouched; a non-empty value is written into
            // the same field on every page.
            if (!StringUtils.isEmpty(value))
            {
                b = true;

                for (FlowPage page : pages)
                    saveOpinion(page, name, value);
            }
        }

        // Forms are saved only when at least one opinion was entered, and then on every page.
        if (b)
        {
            for (FlowPage page : pages)
                page.getFormContext().save();
        }
    }

    /**
     * 保存一个意见
     *
     * @param page  FlowPage的实例
     * @param name  意见控件名称
     * @param value 意见的内容
     * @throws Exception
     */
    protected void saveOpinion(FlowPage page, String name, String value) throws Exception
    {
        SystemFormContext formContext = page.getFormContext();
        FormData formData = formContext.getFormData();
        WebForm form = formContext.getForm();

        ComponentData data = formData.getData(name);

        // Parallel text data also receives the component and the form context; other data types
        // are left unchanged.
        if (data instanceof ParallelTextData)
            ((ParallelTextData) data).setText(value, form.getComponent(name), formContext);
        else if (data instanceof SimpleComponentData)
            ((SimpleComponentData) data).setValue(value);
    }

    /**
     * 页面
     *
     * @return batch.ptl
     */
    @Service(url = "/{@class}")
    public String show()
    {
        // Without step IDs no page is rendered.
        if (stepIds == null)
            return null;

        return "/platform/flow/batch.ptl";
    }

    /**
     * 执行前台传来的动作
     *
     * @param actionId 前台传来的动作ID
     * @return 需要选择接收者时返回NodeReceiverSelectList，否则返回流程页面的执行结果
     * @throws Exception
     */
    @Service(url = "/{@class}", method = HttpMethod.post)
    @Transactional
    public Object execute(String actionId) throws Exception
    {
        // Opinions are written and saved before any page runs the action.
        this.actionId = actionId;
        //保存意见
        saveOpinion();

        // Each page is tried in turn. The first page that cannot be stopped aborts with an error
        // naming its flow instance title, and the pages before it have already been processed.
        if ("end".equals(actionId))
        {
            for (FlowPage page : getPages())
            {
                if (!stopOrEnd(page))
                    throw new NoErrorException("platform.flow.noAuthToStopAll", page.getFlowContext().getInstance().getTitle());
            }

            return null;
        }
        else
        {
            // Only one of these two ends up in use. nodeReceiverSelectList holds the single
            // receiver choice that every page must share when the user has to pick.
            // nodeReceiverSelectLists holds each page's fixed receivers for sending directly.
            // Mixing the two kinds across pages is rejected.
            List<NodeReceiverSelectList> nodeReceiverSelectLists = null;
            NodeReceiverSelectList nodeReceiverSelectList = null;

            List<FlowPage> pages = getPages();

            for (FlowPage flowPage : pages)
            {
                // A result that is not a receiver list is returned at once, and the remaining
                // pages are not executed.
                Object result = flowPage.execute(actionId);

                if (result instanceof NodeReceiverSelectList)
                {
                    NodeReceiverSelectList nodeReceiverSelectList1 = (NodeReceiverSelectList) result;
                    // An empty receiver list leaves the action nowhere to send, which fails the
                    // whole batch.
                    if (nodeReceiverSelectList1.getList().size() == 0)
                        throw new NoErrorException("platform.flow.batch.noReceivers");

                    if (isSelectable(nodeReceiverSelectList1))
                    {
                        if (nodeReceiverSelectLists != null)
                            throw new NoErrorException("platform.flow.batch.noSameReceivers");

                        // Selectable lists must match entry by entry across pages, because one
                        // selection will be applied to all of them.
                        if (nodeReceiverSelectList == null)
                            nodeReceiverSelectList = nodeReceiverSelectList1;
                        else if (!equals(nodeReceiverSelectList, nodeReceiverSelectList1))
                            throw new NoErrorException("platform.flow.batch.noSameReceivers");
                    }
                    else
                    {
                        if (nodeReceiverSelectList != null)
                            throw new NoErrorException("platform.flow.batch.noSameReceivers");

                        if (nodeReceiverSelectLists == null)
                            nodeReceiverSelectLists = new ArrayList<NodeReceiverSelectList>();

                        nodeReceiverSelectLists.add(nodeReceiverSelectList1);
                    }
                }
                else
                    return result;
            }

            // Index i lines up with pages because, when this list exists, every page added exactly
            // one entry in order. Example: three pages that each return one fixed receiver give
            // three entries, each is sent to its own page, and null is returned.
            if (nodeReceiverSelectLists != null)
            {
                int n = nodeReceiverSelectLists.size();
                for (int i = 0; i < n; i++)
                {
                    FlowPage page = pages.get(i);
                    NodeReceiverSelectList nodeReceiverSelectList1 = nodeReceiverSelectLists.get(i);

                    page.send(nodeReceiverSelectList1.getList(), actionId);
                }
            }

            // Null when receivers were sent directly; otherwise the shared list to choose
            // receivers from.
            return nodeReceiverSelectList;
        }
    }

    /**
     * 调用flowPage.pass方法
     *
     * @param receiverList 前台传来的接受者集合
     * @throws Exception
     */
    @Service(url = "/{@class}.pass", method = HttpMethod.post)
    @ObjectResult
    @Transactional
    public void pass(List<NodeReceiver> receiverList) throws Exception
    {
        // The same receiver list is passed to every page.
        saveOpinion();

        for (FlowPage page : getPages())
            page.pass(receiverList);
    }

    /**
     * 调用flowPage.accept方法，接受工单
     *
     * @throws Exception
     */
    @Service(url = "/{@class}.accept", method = HttpMethod.post)
    @ObjectResult
    @Transactional
    public void accept() throws Exception
    {
        saveOpinion();

        for (FlowPage page : getPages())
            page.accept();
    }

    /**
     * The lists are equal only if they have the same size and pairwise equal entries in the same
     * order.
     */
    protected boolean equals(NodeReceiverSelectList nodeReceiverSelectList1, NodeReceiverSelectList nodeReceiverSelectList2)
    {
        List<NodeReceiverSelect> list1 = nodeReceiverSelectList1.getList();
        List<NodeReceiverSelect> list2 = nodeReceiverSelectList2.getList();

        int n = list1.size();
        if (n != list2.size())
            return false;

        for (int i = 0; i < n; i++)
        {
            NodeReceiverSelect nodeReceiverSelect1 = list1.get(i);
            NodeReceiverSelect nodeReceiverSelect2 = list2.get(i);
            if (!nodeReceiverSelect1.equals(nodeReceiverSelect2))
                return false;
        }

        return true;
    }

    protected boolean isSelectable(NodeReceiverSelectList nodeReceiverSelectList)
    {
        List<NodeReceiverSelect> list = nodeReceiverSelectList.getList();

        for (NodeReceiverSelect nodeReceiverSelect : list)
        {
            // A choice is needed when the list has several entries and this one allows selection
            // and is not the end node, or when any receiver string contains an ampersand. Example:
            // a single entry with a plain receiver is not selectable, so it is sent without
            // asking.
            if (nodeReceiverSelect.getSelectType() != SelectType.no && list.size() > 1 &&
                    !"#end".equals(nodeReceiverSelect.getNodeId()))
                return true;

            String receiver = nodeReceiverSelect.getReceiver();

            if (receiver != null && receiver.contains("&"))
                return true;
        }

        return false;
    }

    /**
     * 办结流程
     *
     * @return true 如果流程允许办结，否则false
     * @throws Exception
     */
    protected boolean stopOrEnd(FlowPage page) throws Exception
    {
        // A fixed stop action of DefaultAction type takes precedence and acts at once, even if a
        // route group came earlier. Otherwise the first executable route group with a route to
        // #end is remembered and tried after the scan.
        Action endAction = null;

        FlowContext context = page.getFlowContext();

        for (Action action : context.getExecutableActions(page))
        {
            if (action instanceof DefaultAction)
            {
                if ("stop".equals(action.getActionId()))
                {
                    page.stop();
                    return true;
                }
                else if ("end".equals(action.getActionId()) || "passEnd".equals(action.getActionId()))
                {
                    page.end();
                    return true;
                }
                else if ("copyReply".equals(action.getActionId()))
                {
                    page.reply();
                    return true;
                }
            }
            else if (action instanceof RouteGroup && endAction == null)
            {
                List<Route> routes = ((RouteGroup) action).getRoutes();

                for (Route route : routes)
                {
                    // Only the first route to #end in each group is examined before leaving that
                    // group.
                    if ("#end".equals(route.getNextNodeId()))
                    {
                        //可执行
                        if (isExecutable(action, page))
                            endAction = action;

                        break;
                    }
                }
            }
        }

        if (endAction != null)
        {
            Object result = page.execute(endAction.getActionId());
            if (result instanceof NodeReceiverSelectList)
            {
                List<NodeReceiverSelect> list = ((NodeReceiverSelectList) result).getList();
                // Ending by route counts only when the sole receiver is the end node; any other
                // result returns false.
                if (list.size() == 1 && "#end".equals(list.get(0).getNodeId()))
                {
                    page.send(list, endAction.getActionId());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 进入接收者选择页面
     *
     * @param actionId 前台传来的动作ID
     * @throws Exception
     */
    @Service(url = "/{@class}/receiver")
    @Forward(page = "/platform/flow/receiverselect.ptl")
    public String receiverSelect(String actionId) throws Exception
    {
        // Only records the action ID; the Forward annotation names the page that is shown.
        this.actionId = actionId;

        return null;
    }

    @Service(url = "/{@class}/send", method = HttpMethod.post)
    @Transactional
    public void send(List<NodeReceiverSelect> receiverSelects, String actionId) throws Exception
    {
        // The same receiver selections and action are sent on every page.
        for (FlowPage page : getPages())
            page.send(receiverSelects, actionId);
    }
}
