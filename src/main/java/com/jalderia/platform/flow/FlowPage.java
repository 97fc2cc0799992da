package com.jalderia.platform.flow;

import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Default;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.flow.FlowUtils;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.flow.NodeReceiverSelect;
import net.cyan.valmiki.flow.ScriptAction;
import net.cyan.valmiki.flow.SelectType;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.FormRole;
import net.cyan.valmiki.form.PageItem;
import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.components.FileListData;

/**
 * 处理流程中一个步骤的页面：加载步骤的流程和表单，执行接收、保存、发送、退回、结束等操作，
 * 并在各个阶段调用流程扩展
 */
public class FlowPage implements FlowComponentContext
{
    /**
     * May be null; getBusinessContext then takes no department from the user.
     */
    @Inject
    @NotSerialized
    protected UserOnlineInfo userOnlineInfo;

    private Long stepId;

    private String actionId;

    private String nodeName;

    private Object data;

    private boolean readOnly;

    private boolean saveOnly;

    @NotSerialized
    private SystemFlowDao systemFlowDao;

    @NotSerialized
    private FlowContext flowContext;

    @NotSerialized
    private BusinessContext businessContext;

    @NotSerialized
    private SystemFormContext formContext;

    /**
     * Keeps the linked forms in the order they were first asked for, one context per name for the
     * life of the page.
     */
    @NotSerialized
    private final Map<String, SystemFormContext> formContexts = new LinkedHashMap<String, SystemFormContext>();

    /**
     * Bodies listed here are skipped by save and saveForm without any error.
     */
    @NotSerialized
    private final Set<Long> lockedBodyIds = new HashSet<Long>();

    @NotSerialized
    private List<FlowExtension> extensions;

    @NotSerialized
    private List<FlowComponent> components;

    public FlowPage()
    {
    }

    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        return DefaultSystemFlowDao.getInstance();
    }

    public SystemFlowDao getSystemFlowDao() throws Exception
    {
        // Created once per page; subclasses choose the DAO by overriding createSystemFlowDao.
        if (systemFlowDao == null)
            systemFlowDao = createSystemFlowDao();

        return systemFlowDao;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String getActionId()
    {
        return actionId;
    }

    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public boolean isSaveOnly()
    {
        return saveOnly;
    }

    public void setSaveOnly(boolean saveOnly)
    {
        this.saveOnly = saveOnly;
    }

    /**
     * The flow context of the page's step, loaded once.
     */
    public FlowContext getFlowContext() throws Exception
    {
        if (flowContext == null)
        {
            // The field must be set before the receivers are built: getDeptReceivers reaches
            // getInstanceId, which calls getFlowContext again and would recurse if the field were
            // still null.
            flowContext = FlowApi.loadContext(stepId, getSystemFlowDao());
            if (flowContext == null)
                throw new NoErrorException("platform.flow.stepNotExists", stepId);
            // The script variable is set once, when the context is first loaded.
            flowContext.getScriptContext().setExtraVariable("defaultReceivers", getDeptReceivers());
        }

        return flowContext;
    }

    /**
     * The users of the business department, whom a node that names no receivers is offered to.
     */
    private List<NodeReceiver> getDeptReceivers() throws Exception
    {
        List<NodeReceiver> receivers = new ArrayList<NodeReceiver>();
        Integer deptId = getBusinessDeptId();
        Dept dept = deptId == null ? null : getSystemFlowDao().get(Dept.class, deptId);
        if (dept != null && dept.getUsers() != null)
        {
            for (User user : dept.getUsers())
            {
                // Only users whose state is null or 0 are offered.
                if (user.getState() == null || user.getState() == 0)
                {
                    // The receiver id is the user id as a string, the form isEditable compares
                    // against.
                    NodeReceiver receiver = new NodeReceiver(user.getUserId().toString(), user.getUserName());
                    receiver.setProperty("deptId", dept.getDeptId());
                    receivers.add(receiver);
                }
            }
        }

        return receivers;
    }

    /**
     * The class of the page, by which other pages (the preset order) make one for the same step.
     */
    @NotSerialized
    public String getPageClass()
    {
        return net.cyan.commons.util.BeanUtils.getRealClass(getClass()).getName();
    }

    public SystemFlowInstance getSystemFlowInstance() throws Exception
    {
        return getSystemFlowDao().getFlowInstance(getInstanceId());
    }

    public Long getInstanceId()
    {
        try
        {
            // Runtime exceptions pass unchanged and checked ones are wrapped, because this getter
            // declares none.
            return Long.valueOf(getFlowContext().getInstance().getInstanceId());
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    public String getFlowTag() throws Exception
    {
        SystemFlowInstance instance = getSystemFlowInstance();
        return instance == null ? null : instance.getFlowTag();
    }

    public String getNodeId() throws Exception
    {
        return getFlowContext().getStep().getNodeId();
    }

    /**
     * The node name shown on the page; a name set by an extension replaces the step's node name.
     */
    public String getNodeName() throws Exception
    {
        // A name set through setNodeName wins over the step's node name.
        if (nodeName != null)
            return nodeName;

        return getFlowContext().getStep().getNodeName();
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    /**
     * The state of the step: 0 not received yet, 2 received and being handled, 3 handled.
     */
    public int getState() throws Exception
    {
        return getFlowContext().getStep().getState();
    }

    public String getTitle()
    {
        try
        {
            return getFlowContext().getInstance().getTitle();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    public void setTitle(String title) throws Exception
    {
        getFlowContext().getInstance().setTitle(title);
        // The title is written to the store at once, not on the next save.
        getSystemFlowDao().updateInstance(getFlowContext().getInstance());
    }

    public void initBusinessContext(BusinessContext businessContext)
    {
        this.businessContext = businessContext;
    }

    /**
     * The current user, working for the department of the flow instance.
     */
    public BusinessContext getBusinessContext() throws Exception
    {
        if (businessContext == null)
        {
            businessContext = new BusinessContext();
            businessContext.setUser(userOnlineInfo);
            SystemFlowInstance instance = getSystemFlowInstance();
            // The instance's department comes first, then the user's; with neither, the business
            // department stays unset.
            if (instance != null && instance.getDeptId() != null)
                businessContext.setBusinessDeptId(instance.getDeptId());
            else if (userOnlineInfo != null)
                businessContext.setBusinessDeptId(userOnlineInfo.getDeptId());
        }

        return businessContext;
    }

    public Integer getBusinessDeptId()
    {
        try
        {
            return getBusinessContext().getBusinessDeptId();
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    public UserInfo getUserInfo() throws Exception
    {
        return getBusinessContext().getUser();
    }

    public Integer getUserId() throws Exception
    {
        return getBusinessContext().getUserId();
    }

    public Object getParameter(String name) throws Exception
    {
        RequestContext requestContext = RequestContext.getContext();
        // Outside a request every parameter reads as null.
        return requestContext == null ? null : requestContext.get(name);
    }

    public Object[] getParameterValues(String name) throws Exception
    {
        RequestContext requestContext = RequestContext.getContext();
        if (requestContext == null || requestContext.getRequest() == null)
            return null;

        return requestContext.getRequest().getParameterValues(name);
    }

    public FlowPage getFlowPage() throws Exception
    {
        return this;
    }

    /**
     * The page as the context its extensions work with.
     */
    public FlowComponentContext getFlowComponentContext()
    {
        return this;
    }

    /**
     * The extensions of this page, from every registered extension factory, each initialised
     * with this page as its context.
     */
    @SuppressWarnings("unchecked")
    public List<FlowExtension> getExtensions() throws Exception
    {
        if (extensions == null)
        {
            extensions = new ArrayList<FlowExtension>();
            for (FlowExtensionFactory factory : Tools.getBeanList(FlowExtensionFactory.class))
            {
                FlowExtension extension = factory.getExtension(this);
                // A factory returns null when it has no extension for this page.
                if (extension != null)
                {
                    extension.initExtension(this);
                    extensions.add(extension);
                }
            }
        }

        return extensions;
    }

    /**
     * Every component of the page: its extensions, the components the registered providers give
     * for it, then those its node names.
     */
    @SuppressWarnings("unchecked")
    public List<FlowComponent> getComponents() throws Exception
    {
        if (components == null)
        {
            // Extensions come first, so they are asked first in every component loop. Because the
            // field is set here, a later failure leaves a partial list that following calls
            // return.
            components = new ArrayList<FlowComponent>(getExtensions());
            for (FlowComponentProvider provider : Tools.getBeanList(FlowComponentProvider.class))
            {
                FlowComponent component = provider.getComponent(this);
                // Provider components are added only when no equal one is in the list yet.
                if (component != null && !components.contains(component))
                    components.add(component);
            }

            // the components the step's node names (class names in its "components" property)
            FlowNode node = getFlowContext().getNode();
            String names = node == null ? null : StringUtils.toString(node.getProperty("components"));
            if (!StringUtils.isEmpty(names))
            {
                for (String name : names.split(","))
                {
                    if (!name.trim().isEmpty())
                        components.add((FlowComponent) Tools.getBean(Class.forName(name.trim())));
                }
            }
        }

        return components;
    }

    /**
     * The form of the flow instance.
     */
    public SystemFormContext getFormContext() throws Exception
    {
        if (formContext == null)
        {
            SystemFlowInstance instance = getSystemFlowInstance();
            // With no instance or no body the result is null and is not cached, so the next call
            // looks again.
            if (instance == null || instance.getBodyId() == null)
                return null;

            formContext = FormApi.getFormContext(instance.getBodyId());
            formContext.setBusinessContext(getBusinessContext());
            // The role comes last because createRole asks isEditable, which needs the business
            // context set just above.
            formContext.setRole(createRole(formContext.getForm()));
        }

        return formContext;
    }

    /**
     * The role the page's user has on the form: none when the page is not editable, else the
     * roles of the step's node ("role" property), or every component when the node names none.
     */
    protected FormRole createRole(WebForm form) throws Exception
    {
        FormRole role = new FormRole();
        // An empty role gives no authority on any component, so the form is read only.
        if (form == null || !isEditable())
            return role;

        List<String> roles = getRoles(getFlowContext().getNode());
        if (!roles.isEmpty())
            return form.getRole(roles);

        for (FormPage page : form.getPages())
        {
            for (FormComponent component : page.getComponents())
            {
                // Every component, nested ones included, gets "writable" under the key
                // page.component, e.g. "p1.c1".
                for (FormComponent c : component.getAllComponents())
                    role.setAuthority(page.getName() + "." + c.getName(), new HashSet<String>(
                            Collections.singletonList("writable")));
            }
        }

        return role;
    }

    /**
     * Whether the user may handle the step: the page is not read only, the flow runs, the step is
     * not handled yet and the user receives it.
     */
    public boolean isEditable() throws Exception
    {
        // The cheap checks on the step come before the instance is loaded.
        if (readOnly || getState() >= 3)
            return false;

        SystemFlowInstance instance = getSystemFlowInstance();
        // Only a running instance (state 0) can be edited.
        if (instance == null || instance.getState() != 0)
            return false;

        Integer userId = getUserId();
        // A null user id never edits; otherwise the id as a string must equal the step's receiver.
        return userId != null && userId.toString().equals(getFlowContext().getStep().getReceiver());
    }

    /**
     * A linked form, whose body an extension names; an empty name is the instance's own form.
     */
    @SuppressWarnings("unchecked")
    public SystemFormContext getFormContext(String name) throws Exception
    {
        // "default" is treated like an empty name.
        if (StringUtils.isEmpty(name) || "default".equals(name))
            return getFormContext();

        SystemFormContext context = formContexts.get(name);
        if (context == null)
        {
            Long bodyId = getFormBodyId(name);
            // No body means null, and nothing is cached, so the extensions are asked again next
            // time.
            if (bodyId == null)
                return null;

            context = FormApi.getFormContext(bodyId);
            // The name set here is what collectFormData uses as the request parameter prefix.
            context.setFormName(name);
            context.setBusinessContext(getBusinessContext());
            formContexts.put(name, context);
        }

        return context;
    }

    /**
     * The body of a linked form: the first extension that knows the name gives it.
     */
    @SuppressWarnings("unchecked")
    protected Long getFormBodyId(String name) throws Exception
    {
        for (FlowComponent component : getComponents())
        {
            Long bodyId = component.getBodyId(name, this);
            if (bodyId != null)
                return bodyId;
        }

        return null;
    }

    /**
     * The roles a node gives on the form, from its "role" property (comma separated).
     */
    public List<String> getRoles(FlowNode node) throws Exception
    {
        if (node == null)
            return Collections.emptyList();

        // The property is read with the flow's script context; e.g. " a, ,b " yields [a, b].
        String role = StringUtils.toString(node.getProperty("role", getFlowContext().getScriptContext()));
        if (StringUtils.isEmpty(role))
            return Collections.emptyList();

        List<String> roles = new ArrayList<String>();
        for (String s : role.split(","))
        {
            if (s.trim().length() > 0)
                roles.add(s.trim());
        }

        return roles;
    }

    /**
     * A linked body that must not be saved by this page.
     */
    public void lockFormBody(Long bodyId)
    {
        if (bodyId != null)
            lockedBodyIds.add(bodyId);
    }

    /**
     * Takes the submitted values of a form into its data.
     */
    public void collectFormData(String name) throws Exception
    {
        SystemFormContext context = getFormContext(name);
        if (context != null)
            collectFormData(context);
    }

    /**
     * Takes the submitted values of a form into its data; the request parameters are prefixed by
     * the form's name.
     */
    protected void collectFormData(SystemFormContext formContext) throws Exception
    {
        RequestContext requestContext = RequestContext.getContext();
        if (requestContext == null || requestContext.getRequest() == null || formContext.getForm() == null)
            return;

        String name = formContext.getFormName();
        // E.g. form "plan", page "p1", component "c" reads parameter "plan.p1.c"; a form without a
        // name reads "p1.c".
        String prefix = StringUtils.isEmpty(name) ? "" : name + ".";
        for (FormPage page : formContext.getForm().getPages())
        {
            for (FormComponent component : page.getComponents())
            {
                for (FormComponent c : component.getAllComponents())
                {
                    String fullName = page.getName() + "." + c.getName();
                    String value = requestContext.getRequest().getParameter(prefix + fullName);
                    // Absent parameters leave the stored value as it is, and components the user
                    // may not write are ignored.
                    if (value != null && formContext.isWritable(fullName))
                        formContext.getFormData().setValue(fullName, value);
                }
            }
        }
    }

    /**
     * Refuses a form whose required components that the user may write are empty.
     */
    protected void checkRequired(SystemFormContext formContext) throws Exception
    {
        if (formContext == null || formContext.getForm() == null)
            return;

        for (FormPage page : formContext.getForm().getPages())
        {
            for (FormComponent component : page.getComponents())
            {
                for (FormComponent c : component.getAllComponents())
                {
                    String fullName = page.getName() + "." + c.getName();
                    if (c.isRequired() && formContext.isWritable(fullName))
                    {
                        Object value = formContext.getFormData().getValue(fullName);
                        // A value made only of spaces counts as empty; the first empty field stops
                        // the check.
                        if (value == null || value.toString().trim().isEmpty())
                            throw new NoErrorException("{0}必须填写", c.getTitle());
                    }
                }
            }
        }
    }

    /**
     * Saves a form, unless its body is locked.
     */
    public void saveForm(String name) throws Exception
    {
        SystemFormContext context = getFormContext(name);
        if (context != null && !lockedBodyIds.contains(context.getBodyId()))
            context.save();
    }

    /**
     * The actions that can be executed on the step, as the extensions adjust them.
     */
    @SuppressWarnings("unchecked")
    public List<Action> getActions() throws Exception
    {
        // Copied so extensions can add or remove actions without changing the context's own list.
        List<Action> actions = new ArrayList<Action>(getFlowContext().getExecutableActions(this));
        for (FlowExtension extension : getExtensions())
            extension.initActions(actions, this);

        List<Action> result = new ArrayList<Action>(actions.size());
        for (Action action : actions)
        {
            boolean accepted = true;
            // An action is kept only if every component accepts it; the first refusal drops it.
            for (FlowComponent component : getComponents())
            {
                if (!component.accept(action, this))
                {
                    accepted = false;
                    break;
                }
            }

            if (accepted)
                result.add(action);
        }

        return result;
    }

    /**
     * The pages the components add to the flow page (e.g. the preset flow's tracking page).
     */
    @NotSerialized
    public List<PageItem> getPageItems() throws Exception
    {
        List<PageItem> items = new ArrayList<PageItem>();
        for (FlowComponent component : getComponents())
            component.initPageItems(items, null, this);
        return items;
    }

    /**
     * The titles of the components' pages, for the flow page to show each (pageItem?index=).
     */
    @ObjectResult
    @Service
    public List<String> pageItemTitles() throws Exception
    {
        List<String> titles = new ArrayList<String>();
        for (PageItem item : getPageItems())
            titles.add(item.getTitle());
        return titles;
    }

    /**
     * Shows a component's page.
     */
    @Service
    public void pageItem(int index) throws Exception
    {
        RequestContext.getContext().getResponse().setContentType("text/html;charset=UTF-8");
        // The index follows the order of pageItemTitles, since both build the items afresh from
        // the components; an index out of range throws.
        getPageItems().get(index).execute();
    }

    /**
     * Prepares the page for showing: the step is received and the extensions get their turn.
     */
    @Service
    @Default
    @SuppressWarnings("unchecked")
    public String show() throws Exception
    {
        // The step is received only on an editable, not yet received step; editability is asked
        // again afterwards, since receiving changes the step.
        if (!readOnly && getState() == 0 && isEditable())
            accept();
        getFlowContext().setEditable(isEditable());

        for (FlowComponent component : getComponents())
            component.beforeShow(this);

        for (FlowExtension extension : getExtensions())
        {
            // Every component's beforeShow has run first; the first extension that gives a forward
            // decides the page.
            String forward = extension.forward("show", this);
            if (forward != null)
                return forward;
        }

        return "/platform/flow/flow.ptl";
    }

    /**
     * Receives the step; false when it cannot be received (another receiver took it).
     */
    @Service
    @ObjectResult
    public boolean accept() throws Exception
    {
        return getFlowContext().accept();
    }

    /**
     * Saves the forms and the step: the extensions extract, collect and save their data.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    @SuppressWarnings("unchecked")
    public void save() throws Exception
    {
        // All components extract before any collects, and all collect before the form is saved.
        for (FlowComponent component : getComponents())
            component.extractData(this);
        for (FlowComponent component : getComponents())
            component.collectData(this);

        SystemFormContext context = getFormContext();
        // A locked own form is neither collected nor saved.
        if (context != null && !lockedBodyIds.contains(context.getBodyId()))
        {
            collectFormData(context);
            context.save();
        }
        saveFormData();

        // saveData runs only after the forms are saved; the flow context is saved last.
        for (FlowComponent component : getComponents())
            component.saveData(this);

        getFlowContext().save();
    }

    /**
     * Stores what the system's own records take from the saved forms, before the extensions save their data.
     */
    protected void saveFormData() throws Exception
    {
    }

    /**
     * Executes an action: an extension may execute it, else the flow engine does.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    @SuppressWarnings("unchecked")
    public Object execute(String actionId) throws Exception
    {
        // Besides being editable, the action must be among getActions, i.e. past the extensions
        // and every component's accept.
        checkEditable();
        boolean executable = false;
        for (Action a : getActions())
            executable |= actionId != null && actionId.equals(a.getActionId());
        if (!executable)
            throw new NoErrorException("platform.flow.stepNotEditable", stepId);

        // Stored before the components run, so they can read it through getActionId.
        this.actionId = actionId;

        Action action = getFlowContext().getNode() == null ? null : getFlowContext().getNode().getAction(actionId);
        // An action that is not on the node skips the components and goes straight to the engine.
        if (action != null)
        {
            for (FlowComponent component : getComponents())
            {
                // The first component that gives a result ends the action; the engine then never
                // runs.
                Object result = component.execute(action, this);
                if (result != null)
                    return result;
            }
        }

        return getFlowContext().executeAction(actionId);
    }

    /**
     * Sends the step on to the selected receivers, grouped by their node.
     */
    public Object send(List<NodeReceiverSelect> receivers, String actionId) throws Exception
    {
        Map<String, List<List<NodeReceiver>>> receiverMap = new LinkedHashMap<String, List<List<NodeReceiver>>>();
        for (NodeReceiverSelect receiver : receivers)
        {
            // Each node gets a single group (index 0) holding all its receivers; nodes keep the
            // order in which they first appear.
            List<List<NodeReceiver>> lists = receiverMap.get(receiver.getNodeId());
            if (lists == null)
            {
                lists = new ArrayList<List<NodeReceiver>>();
                lists.add(new ArrayList<NodeReceiver>());
                receiverMap.put(receiver.getNodeId(), lists);
            }

            lists.get(0).add(receiver);
        }

        return sendTo(receiverMap, actionId);
    }

    @SuppressWarnings("unchecked")
    protected Object sendTo(Map<String, List<List<NodeReceiver>>> receiverMap, String actionId) throws Exception
    {
        this.actionId = actionId;

        // Saving comes first so the submitted values count in the required check; a reply skips
        // that check.
        save();
        if (!"reply".equals(actionId))
            checkRequired(getFormContext());

        for (FlowComponent component : getComponents())
            component.beforeSend(this, receiverMap);

        // The engine send sits between every beforeSend and every afterSend.
        Object result = getFlowContext().sendTo(receiverMap, actionId);

        for (FlowComponent component : getComponents())
            component.afterSend(this, receiverMap);

        List<String> names = new ArrayList<String>();
        for (List<List<NodeReceiver>> lists : receiverMap.values())
        {
            // A node mapped to null is tolerated and adds no names.
            for (List<NodeReceiver> list : lists == null ? Collections.<List<NodeReceiver>>emptyList() : lists)
            {
                for (NodeReceiver receiver : list)
                    names.add(receiver.getReceiverName());
            }
        }
        // reply and planBack are logged as sent back, any other action as sent, with the names
        // joined by a full-width comma.
        log(("reply".equals(actionId) || "planBack".equals(actionId) ? "退回给" : "发送给") + String.join("，", names));

        return result;
    }

    /**
     * Writes the flow's log (PFFLOWLOG) of what the user did on this step.
     */
    protected void log(String content) throws Exception
    {
        FlowLog log = new FlowLog();
        log.setLogId(Tools.getUUID());
        log.setInstanceId(getInstanceId());
        log.setStepId(stepId);
        log.setUserId(getUserId());
        log.setUserName(getUserInfo() == null ? null : getUserInfo().getUserName());
        log.setDeptId(getBusinessDeptId());
        log.setDeptName(getBusinessContext().getBusinessDeptName());
        log.setLogTime(new Date());
        // Each entry is prefixed with the node name and a full-width colon.
        log.setContent(getNodeName() + "：" + content);
        getSystemFlowDao().add(log);
    }

    /**
     * Passes the step on to the given receivers on the node's next node.
     */
    public Object pass(List<NodeReceiver> receivers) throws Exception
    {
        FlowNode node = getFlowContext().getNode();
        if (node == null || node.getNextNodeIds() == null || node.getNextNodeIds().isEmpty())
            throw new NoErrorException("platform.flow.noNextNode");

        Map<String, List<List<NodeReceiver>>> receiverMap = new LinkedHashMap<String, List<List<NodeReceiver>>>();
        List<List<NodeReceiver>> lists = new ArrayList<List<NodeReceiver>>();
        // The list is copied, so later changes to the caller's list do not reach the send.
        lists.add(new ArrayList<NodeReceiver>(receivers));
        // Only one next node is used, the first the node's id collection yields.
        receiverMap.put(node.getNextNodeIds().iterator().next(), lists);

        return sendTo(receiverMap, "pass");
    }

    /**
     * Sends the step to every next node, with the receivers the flow defines for them; a node
     * that defines none goes to the step's own receiver.
     */
    public Object sendToAllNextNodes() throws Exception
    {
        FlowNode node = getFlowContext().getNode();
        // Without next nodes nothing is saved or sent and null is returned.
        if (node == null || node.getNextNodeIds() == null)
            return null;

        FlowStep step = getFlowContext().getStep();
        List<NodeReceiverSelect> receivers = new ArrayList<NodeReceiverSelect>();
        for (String nextNodeId : node.getNextNodeIds())
        {
            FlowNode nextNode = getFlowContext().getFlow().getNode(nextNodeId);
            if (nextNode != null)
            {
                List<NodeReceiverSelect> selects = FlowUtils.calculateReceiverList(getFlowContext().getFlow(),
                        nextNode, getFlowContext().getScriptContext(), null);
                // Only selects of type no are kept, so nothing here waits for the user to choose.
                selects.removeIf(select -> select.getSelectType() != SelectType.no);
                if (selects.isEmpty())
                    selects.add(new NodeReceiverSelect(nextNodeId, step.getReceiver(), step.getReceiverName()));
                // Every receiver carries the business department, as in reply and sendTo.
                for (NodeReceiverSelect select : selects)
                    select.setProperty("deptId", getBusinessDeptId());
                receivers.addAll(selects);
            }
        }

        return send(receivers, "send");
    }

    /**
     * Sends the step back to the receiver of the step before it, on that step's node.
     */
    public Object reply() throws Exception
    {
        FlowStep step = getFlowContext().getStep();
        if (step.getPreStepIds() == null || step.getPreStepIds().isEmpty())
            throw new NoErrorException("platform.flow.noPreStep");

        // Only the first previous step is used when there are several.
        FlowStep preStep = getFlowContext().getService().getStep(step.getPreStepIds().get(0));
        List<NodeReceiverSelect> receivers = new ArrayList<NodeReceiverSelect>();
        receivers.add(new NodeReceiverSelect(preStep.getNodeId(), preStep.getReceiver(), preStep.getReceiverName()));
        receivers.get(0).setProperty("deptId", getBusinessDeptId());

        return send(receivers, "reply");
    }

    /**
     * Ends the flow from this step.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    @SuppressWarnings("unchecked")
    public void end() throws Exception
    {
        checkEditable();
        save();
        // The required check follows the save so that the just submitted values count.
        checkRequired(getFormContext());

        for (FlowComponent component : getComponents())
            component.beforeEndFlow(this);

        for (FlowComponent component : getComponents())
            component.endFlow(this);

        // The components finish their end work before the engine ends the flow and the instance is
        // marked.
        getFlowContext().end();

        SystemFlowInstance instance = getSystemFlowInstance();
        if (instance != null)
        {
            // 1 marks an ended instance; stop writes 2.
            instance.setState(1);
            instance.setEndTime(new Date());
            getSystemFlowDao().update(instance);
        }
        log("办结");
    }

    /**
     * Stops the flow: it ends without passing on, whatever its node allows.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void stop() throws Exception
    {
        // Posted to this page, only the step's receiver stops the flow; the pages that stop a flow
        // for their user (the instance manager, the work lists) check their own rights.
        RequestContext context = RequestContext.getContext();
        // Outside a request, or when another page class handles the request, no receiver check is
        // made here.
        if (context != null && context.getPageClass() == BeanUtils.getRealClass(getClass()) &&
                !String.valueOf(getUserId()).equals(getFlowContext().getStep().getReceiver()))
            throw new NoErrorException("platform.flow.stepNotEditable", stepId);
        // Unlike end, nothing is saved and the components are not told.
        getFlowContext().end();

        SystemFlowInstance instance = getSystemFlowInstance();
        if (instance != null)
        {
            instance.setState(2);
            instance.setEndTime(new Date());
            getSystemFlowDao().update(instance);
        }
        log("终止");
    }
    /**
     * The form of the page for its view: each page with its components (name as the request
     * parameter, title, type, whether required and writable, and value; a file list's files).
     */
    @Service
    @ObjectResult
    public List<Map<String, Object>> formFields() throws Exception
    {
        List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
        SystemFormContext context = getFormContext();
        if (context == null || context.getForm() == null)
            return pages;

        for (FormPage page : context.getForm().getPages())
        {
            List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
            for (FormComponent component : page.getComponents())
            {
                for (FormComponent c : component.getAllComponents())
                {
                    String fullName = page.getName() + "." + c.getName();
                    // A component without data gives a null value.
                    ComponentData data = context.getFormData().getData(fullName);
                    Map<String, Object> field = new LinkedHashMap<String, Object>();
                    field.put("name", fullName);
                    field.put("title", c.getTitle());
                    field.put("type", c.getClass().getSimpleName());
                    field.put("required", c.isRequired());
                    field.put("writable", context.isWritable(fullName));
                    Object value = data == null ? null : data.valueOf();
                    // A value that is itself component data goes out as null; any other value as
                    // its text.
                    field.put("value", value == null || value instanceof ComponentData ? null : value.toString());
                    if (data instanceof FileListData && ((FileListData) data).getFileListId() != null)
                        field.put("files", files(Long.valueOf(((FileListData) data).getFileListId())));
                    fields.add(field);
                }
            }

            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("name", page.getName());
            map.put("title", page.getTitle());
            map.put("fields", fields);
            pages.add(map);
        }

        return pages;
    }

    /**
     * The files of a file list, each with its name and address.
     */
    private static List<Map<String, Object>> files(Long fileListId) throws Exception
    {
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        for (Attachment attachment : Tools.getBean(AttachmentDao.class).getAttachments(fileListId))
        {
            Map<String, Object> file = new LinkedHashMap<String, Object>();
            file.put("name", attachment.getAttachmentName());
            // The address is built from the encoded attachment id and the attachment number.
            file.put("url", "/attachment/" + attachment.getEncodedId() + "/" + attachment.getAttachmentNo());
            files.add(file);
        }

        return files;
    }

    /**
     * The actions the user may execute on the step, for the page's buttons: id, name and, for a
     * client script action, its script.
     */
    @Service
    @ObjectResult
    public List<Map<String, Object>> actionList() throws Exception
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // A step the user may not edit gives no buttons at all.
        if (!isEditable())
            return result;

        for (Action action : getActions())
        {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("actionId", action.getActionId());
            map.put("actionName", action.getActionName());
            // Only client script actions send their script text; others carry id and name only.
            if (action instanceof ScriptAction && ((ScriptAction) action).isClient())
                map.put("script", ((ScriptAction) action).getScript().getText());
            result.add(map);
        }

        return result;
    }

    /**
     * The scripts of the page's components, in order.
     */
    @Service
    @ObjectResult
    @SuppressWarnings("unchecked")
    public List<String> jsFiles() throws Exception
    {
        List<String> files = new ArrayList<String>();
        for (FlowComponent component : getComponents())
        {
            String jsFile = component.getJsFile();
            if (!StringUtils.isEmpty(jsFile))
            {
                for (String file : jsFile.split(","))
                {
                    // Each entry is comma separated; a file named by several components keeps its
                    // first place.
                    if (!file.trim().isEmpty() && !files.contains(file.trim()))
                        files.add(file.trim());
                }
            }
        }

        return files;
    }

    /**
     * The nodes the step may be sent to, each with the receivers offered: those the flow names
     * for it, else the users of the business department.
     */
    @Service
    @ObjectResult
    public List<Map<String, Object>> nextNodes() throws Exception
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        FlowNode node = getFlowContext().getNode();
        if (node == null || node.getNextNodeIds() == null)
            return result;

        for (String nextNodeId : node.getNextNodeIds())
        {
            FlowNode nextNode = getFlowContext().getFlow().getNode(nextNodeId);
            if (nextNode == null)
                continue;

            List<Map<String, Object>> receivers = new ArrayList<Map<String, Object>>();
            // Every receiver the flow calculates is offered, whatever its select type.
            for (NodeReceiverSelect select : FlowUtils.calculateReceiverList(getFlowContext().getFlow(), nextNode,
                    getFlowContext().getScriptContext(), null))
                receivers.add(receiver(select.getReceiver(), select.getReceiverName()));

            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("nodeId", nextNode.getNodeId());
            map.put("nodeName", nextNode.getNodeName());
            map.put("receivers", receivers);
            result.add(map);
        }

        return result;
    }

    private static Map<String, Object> receiver(String receiver, String receiverName)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("receiver", receiver);
        map.put("receiverName", receiverName);
        return map;
    }

    /**
     * Sends the step on to the chosen receivers (user ids) on the chosen next node, after saving
     * the page's forms.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public Object sendTo(String nodeId, String[] receivers) throws Exception
    {
        checkEditable();
        FlowNode node = getFlowContext().getNode();
        // The node must be one of the current node's next nodes.
        if (node == null || node.getNextNodeIds() == null || !node.getNextNodeIds().contains(nodeId))
            throw new NoErrorException("platform.flow.noNextNode");
        if (receivers == null || receivers.length == 0)
            throw new NoErrorException("请选择接收人");

        List<NodeReceiverSelect> selects = new ArrayList<NodeReceiverSelect>();
        for (String receiver : receivers)
        {
            // A receiver that is not a number makes Integer.valueOf throw; an unknown user keeps
            // the id as its name.
            User user = getSystemFlowDao().get(User.class, Integer.valueOf(receiver));
            NodeReceiverSelect select = new NodeReceiverSelect(nodeId, receiver, user == null ? receiver :
                    user.getUserName());
            select.setProperty("deptId", getBusinessDeptId());
            selects.add(select);
        }

        return send(selects, "send");
    }

    /**
     * Sends the step on, under an action of the page's components, to the receivers that action gave (a JSON
     * array, with their nodes and properties), e.g. the preset order's planSend.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public Object sendSelects(String receivers, String actionId) throws Exception
    {
        checkEditable();
        // The nodes in the JSON are passed on as given; only editability is checked here.
        return send(Arrays.asList(new JsonParser(receivers).parse(NodeReceiverSelect[].class)), actionId);
    }

    /**
     * Sends the step back to the receiver of the step before it.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public Object back() throws Exception
    {
        checkEditable();
        // The form is saved through reply and send, with no required check for a reply.
        return reply();
    }

    /**
     * Refuses a user who may not handle the step (another user's step, or one handled already).
     */
    protected void checkEditable() throws Exception
    {
        if (!isEditable())
            throw new NoErrorException("platform.flow.stepNotEditable", stepId);
    }

    /**
     * Executes a path of the page's extensions (as their page scripts call it) with the arguments
     * given as a JSON array, after saving the page; the first answer of an extension.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    @SuppressWarnings("unchecked")
    public Object extension(String path, String args) throws Exception
    {
        // The page is saved before any extension sees the path, even when none answers.
        save();

        // An empty args means no arguments; otherwise args must be a JSON array.
        Object[] arguments = StringUtils.isEmpty(args) ? new Object[0] :
                ((List<Object>) new JsonParser(args).parse()).toArray();
        for (FlowExtension extension : getExtensions())
        {
            // The first extension giving a non-null answer ends the loop; with none, the result is
            // null.
            Object result = extension.execute(path, arguments, this);
            if (result != null)
                return result;
        }

        return null;
    }
}
