/*
 * Starts a workflow instance: a subclass supplies the flow and form definition ids and may adjust
 * the form, the instance and the first step's engine context through the three protected hooks.
 * start() looks up the flow and takes the node reached by its first start route. It saves a form
 * body when a form id is given, then stores the instance and links the body back to it. It then
 * stores a first step that is already received and accepted by the business user, and loads the
 * engine context for that step. The generated ids and the loaded context stay in fields, so
 * callers read them after start() returns. The storage object is created lazily and reused for the
 * life of this context.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Flow;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowNode;

/**
 * 流程的启动过程：创建流程实例、表单内容和第一个步骤，第一个步骤交给启动的用户
 */
public abstract class FlowStartContext
{
    /**
     * Used only when no business context was set; it may be null, in which case the default
     * context has no user or department.
     */
    @Inject
    private UserOnlineInfo currentUser;

    /**
     * Null until set or until getBusinessContext builds the default one.
     */
    protected BusinessContext businessContext;

    /**
     * 是否为测试中的流程
     */
    protected boolean test;

    private String flowTag;

    private String title;

    /**
     * Null until start() runs; the same holds for stepId and flowContext.
     */
    private Long instanceId;

    private Long stepId;

    /**
     * Stays null when getIeFormId returns null, so no body is created or linked.
     */
    private Long bodyId;

    private FlowContext flowContext;

    private SystemFlowDao systemFlowDao;

    public static <T extends FlowStartContext> T create(Class<T> type) throws Exception
    {
        return Tools.getBean(type);
    }

    /**
     * 流程定义的ID
     */
    public abstract Integer getIeFlowId() throws Exception;

    /**
     * 表单定义的ID，没有表单时为null
     */
    public abstract Integer getIeFormId() throws Exception;

    /**
     * Override point for the storage; getSystemFlowDao calls it at most once per context and
     * caches the result.
     */
    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        return DefaultSystemFlowDao.getInstance();
    }

    public SystemFlowDao getSystemFlowDao() throws Exception
    {
        if (systemFlowDao == null)
            systemFlowDao = createSystemFlowDao();

        return systemFlowDao;
    }

    /**
     * The business context given, else the current user working for his own department.
     */
    public BusinessContext getBusinessContext()
    {
        // The default is built once and cached, so a later change of the current user does not
        // change it.
        if (businessContext == null)
        {
            businessContext = new BusinessContext();
            if (currentUser != null)
            {
                businessContext.setUser(currentUser);
                businessContext.setBusinessDeptId(currentUser.getDeptId());
            }
        }

        return businessContext;
    }

    public void setBusinessContext(BusinessContext businessContext)
    {
        this.businessContext = businessContext;
    }

    public boolean isTest()
    {
        return test;
    }

    public void setTest(boolean test)
    {
        this.test = test;
    }

    public String getFlowTag()
    {
        return flowTag;
    }

    public void setFlowTag(String flowTag)
    {
        this.flowTag = flowTag;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public Long getBodyId()
    {
        return bodyId;
    }

    public FlowContext getFlowContext()
    {
        return flowContext;
    }

    /**
     * Fills the new form before it is first saved.
     */
    protected void initForm(SystemFormContext formContext) throws Exception
    {
    }

    /**
     * Called with the context of the first step once the flow is started.
     */
    protected void initFlowContext(FlowContext flowContext) throws Exception
    {
    }

    /**
     * Fills the new instance before it is stored.
     */
    protected void initFlowInstance(SystemFlowInstance instance) throws Exception
    {
    }

    /**
     * Starts the flow: the instance, its form body and its first step, on the first node of the
     * flow and received by the user who starts it.
     */
    @Transactional
    public void start() throws Exception
    {
        // Both checks throw NoErrorException with a message key and the flow id, before anything
        // is stored.
        Integer flowId = getIeFlowId();
        Flow flow = FlowApi.getFlow(flowId);
        if (flow == null)
            throw new NoErrorException("platform.flow.flowNotExists", flowId);
        if (flow.getStartRoutes().isEmpty())
            throw new NoErrorException("platform.flow.noStartNode", flowId);

        // Only the first start route is used, even when the flow has several.
        FlowNode node = flow.getNode(flow.getStartRoutes().get(0).getNextNodeId());

        SystemFlowDao dao = getSystemFlowDao();
        BusinessContext context = getBusinessContext();
        // One timestamp serves as the instance start time and as the step's receive, show and
        // accept times, so they match exactly.
        Date now = new Date();

        instanceId = dao.createInstanceId();

        Integer formId = getIeFormId();
        // Order matters: the form definition is loaded, initForm fills it, and only then is it
        // saved, which yields the body id.
        if (formId != null)
        {
            SystemFormContext formContext = new SystemFormContext("", null);
            formContext.setFormId(formId);
            formContext.setBusinessContext(context);
            FormApi.loadFormContext(formContext);
            initForm(formContext);
            FormApi.saveFormBody(formContext);
            bodyId = formContext.getBodyId();
        }

        SystemFlowInstance instance = dao.newFlowInstance();
        instance.setInstanceId(instanceId);
        instance.setFlowId(flowId);
        instance.setFlowTag(flowTag);
        instance.setTitle(title);
        instance.setState(0);
        instance.setStartTime(now);
        instance.setDeptId(context.getBusinessDeptId());
        instance.setCreateUserId(context.getUserId());
        instance.setBodyId(bodyId);
        instance.setTest(test);
        // Called after every field above is set, so the hook can override any of them before the
        // instance is added.
        initFlowInstance(instance);
        dao.add(instance);

        // The body was saved before the instance was stored, so its instance id and title are only
        // filled in here.
        if (bodyId != null)
        {
            InstanceBody body = dao.get(InstanceBody.class, bodyId);
            body.setInstanceId(instanceId);
            body.setTitle(title);
            dao.update(body);
        }

        stepId = dao.createStepId();
        SystemFlowStep step = dao.newFlowStep();
        step.setStepId(stepId);
        // The first step has no predecessor, so its previous step id is 0 and its top step id is
        // its own id.
        step.setPreStepId(0L);
        step.setTopStepId(stepId);
        step.setGroupId(dao.createStepGroupId());
        step.setInstanceId(instanceId);
        step.setNodeId(node.getNodeId());
        step.setNodeName(node.getNodeName());
        // The receiver is the user id as text, or null when the context has no user.
        step.setReceiver(context.getUserId() == null ? null : context.getUserId().toString());
        step.setReceiverName(context.getUserName());
        step.setDeptId(context.getBusinessDeptId());
        step.setState(2);
        step.setReceiveTime(now);
        step.setShowTime(now);
        step.setAcceptTime(now);
        step.setLastStep(true);
        dao.add(step);

        // The context is loaded from the step just added, so the hook sees the stored data; the
        // two updates after it store what the hook changed.
        flowContext = FlowApi.loadContext(stepId, dao);
        initFlowContext(flowContext);

        // What initFlowContext changed on the instance and the step is stored.
        dao.updateInstance(flowContext.getInstance());
        dao.updateStep(flowContext.getStep());
    }
}
