/*
 * Links one department's official-document flow to a shared parallel "macro" flow that several
 * departments work through at once. The caller sets the department's MacroNode, and initExtension
 * must then run with the document-flow context, because the lazily built macro flow view, the
 * component context and every form lookup read that stored context. The macro instance, the macro
 * flow view and the business component are each loaded once and then cached in fields. execute
 * turns the user's choice of departments into document sends or receive turns, reopened department
 * flows and a macro-flow step, and saves the new nodes. saveData copies marked form values into
 * the macro instance, and beforeShow writes them back into the forms the next time a page is
 * shown.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.document.DocumentReceiverList;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.document.ReceiverList;
import com.jalderia.ods.document.ReceiverListList;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.AbstractOdFlowComponent;
import com.jalderia.ods.flow.FormBodyItem;
import com.jalderia.ods.flow.OdFlowContext;
import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.ods.flow.OdSystemFlowDao;
import com.jalderia.ods.flow.OdSystemFlowStep;
import com.jalderia.ods.flow.ReceiveFlowPage;
import com.jalderia.ods.flow.ReceiveFlowStartContext;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.ods.flow.SendableFlowPage;
import com.jalderia.ods.macro.collect.MacroCollectAdopt;
import com.jalderia.ods.macro.collect.MacroCollectForm;
import com.jalderia.ods.macro.collect.MacroCollectSummary;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.SystemException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowApi;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.flow.FlowExtension;
import com.jalderia.platform.flow.FlowPage;
import com.jalderia.platform.flow.SystemFlowStep;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.group.MemberType;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.HtmlUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.BaseScriptAction;
import net.cyan.valmiki.flow.DefaultAction;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowInstance;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.flow.MapVariableContainer;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.flow.Script;
import net.cyan.valmiki.flow.ScriptAction;
import net.cyan.valmiki.flow.ScriptContext;
import net.cyan.valmiki.form.ArrayComponentData;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.SimpleComponentData;
import net.cyan.valmiki.form.components.FileListData;
import net.cyan.valmiki.form.components.ParallelTextData;
import net.cyan.valmiki.form.components.ParallelTextItem;

/**
 * 多部门并行办件流程扩展
 */
public class MacroFlowExtension extends AbstractOdFlowComponent implements FlowExtension<OdFlowContext>
{
    /**
     * Persists macro nodes, macro instances, collect data and exchange records, and looks up
     * businesses for auto-accepted receives.
     */
    @Inject
    private MacroDao dao;

    /**
     * Passed to FlowApi.loadContext so the macro flow view is loaded from the macro flow's own
     * step tables, not from the document flow's.
     */
    @Inject
    private MacroSystemFlowDao macroSystemFlowDao;

    /**
     * 本部门需要处理的并行办件节点
     */
    @NotSerialized
    private MacroNode macroNode;

    /**
     * Cache for the node's macro instance, filled on the first getMacroInstance call.
     */
    @NotSerialized
    private MacroFlowInstance macroInstance;

    /**
     * 并行办件的流程的视图
     */
    @NotSerialized
    private FlowContext macroFlowContext;

    /**
     * Set only by initExtension. getMacroFlowContext, the component context, reactive and saveData
     * all read through it, so initExtension has to run before any of them.
     */
    private OdFlowContext odFlowContext;

    public MacroNode getMacroNode()
    {
        return macroNode;
    }

    public void setMacroNode(MacroNode macroNode)
    {
        this.macroNode = macroNode;
    }

    /**
     * Takes the instance from macroNode on the first call and keeps it, so macroNode must be set
     * first. Calling setMacroNode later does not change the cached instance.
     */
    public MacroFlowInstance getMacroInstance()
    {
        if (macroInstance == null)
            macroInstance = macroNode.getInstance();

        return macroInstance;
    }

    /**
     * Used in the send action to turn each chosen department id into a department name.
     */
    @Inject
    private DeptService deptService;

    /**
     * Built once by getComponentContext and then reused.
     */
    private MacroFlowComponentContext componentContext;

    /**
     * Stays null while the macro business is missing or has no component type, and in that case
     * the lookup runs again on every call.
     */
    private MacroFlowComponent macroFlowComponent;

    /**
     * Reads a fully qualified class name from the macro business's component type, loads it with
     * Class.forName and gets an instance through Tools.getBean. A class name that cannot be found
     * raises ClassNotFoundException to the caller. The result is null when no component is
     * configured.
     */
    protected MacroFlowComponent getMacroFlowComponent() throws Exception
    {
        if (macroFlowComponent == null)
        {
            MacroBusiness business = getMacroInstance().getBusiness();
            if (business != null)
            {
                String componentType = business.getComponentType();
                if (!StringUtils.isEmpty(componentType))
                {
                    macroFlowComponent = Tools.getBean((Class<? extends MacroFlowComponent>)
                            Class.forName(componentType));
                }
            }
        }

        return macroFlowComponent;
    }

    /**
     * Gives a MacroFlowComponent a view of the current work. Flow, instance, step, title and
     * business department come from the macro side, while user, parameters, flow page and forms
     * are taken from the stored document-flow context when each method is called.
     */
    protected MacroFlowComponentContext getComponentContext()
    {
        if (componentContext == null)
        {
            componentContext = new MacroFlowComponentContext()
            {
                @Override
                public FlowContext getFlowContext() throws Exception
                {
                    return getMacroFlowContext();
                }

                @Override
                public SystemFormContext getFormContext() throws Exception
                {
                    return odFlowContext.getFormContext("macro");
                }

                @Override
                public SystemFormContext getFormContext(String name) throws Exception
                {
                    // Form names are mapped like this: an empty name gives the "macro" form, "od"
                    // gives the document flow's main form, and any other name is passed through
                    // unchanged.
                    if (StringUtils.isEmpty(name))
                        return getFormContext();
                    else if ("od".equals(name))
                        return odFlowContext.getFormContext();
                    else
                        return odFlowContext.getFormContext(name);
                }

                @Override
                public BusinessContext getBusinessContext() throws Exception
                {
                    return odFlowContext.getBusinessContext();
                }

                @Override
                public UserInfo getUserInfo() throws Exception
                {
                    return odFlowContext.getUserInfo();
                }

                @Override
                public Integer getUserId() throws Exception
                {
                    return odFlowContext.getUserId();
                }

                @Override
                public Integer getBusinessDeptId()
                {
                    // The business department is the one that owns the macro instance, not the
                    // current user's department.
                    return getMacroInstance().getDeptId();
                }

                @Override
                public Long getInstanceId()
                {
                    return getMacroInstance().getInstanceId();
                }

                @Override
                public Long getStepId()
                {
                    return macroNode.getStepId();
                }

                @Override
                public Object getParameter(String name) throws Exception
                {
                    return odFlowContext.getParameter(name);
                }

                @Override
                public Object[] getParameterValues(String name) throws Exception
                {
                    return odFlowContext.getParameterValues(name);
                }

                @Override
                public FlowPage getFlowPage() throws Exception
                {
                    return odFlowContext.getFlowPage();
                }

                @Override
                public String getTitle()
                {
                    return getMacroInstance().getTitle();
                }

                @Override
                public void setTitle(String title) throws Exception
                {
                    // Changes the title both on the macro instance record and on the loaded macro
                    // flow instance. Neither is written to storage here.
                    getMacroInstance().setTitle(title);
                    getMacroFlowContext().getInstance().setTitle(title);
                }
            };
        }

        return componentContext;
    }

    /**
     * 获取本部门需处理的并行办件节点对应的流程视图
     *
     * @return 流程视图
     * @throws Exception 流程异常
     */
    public FlowContext getMacroFlowContext() throws Exception
    {
        // The view is loaded only once, from the step recorded on this department's macro node. A
        // missing step raises SystemException, and the message includes the step id.
        if (macroFlowContext == null)
        {
            macroFlowContext = FlowApi.loadContext(macroNode.getStepId(), macroSystemFlowDao);
            if (macroFlowContext == null)
                throw new SystemException("macro step not exists,stepId:"+macroNode.getStepId());

            // Scripts on macro-flow nodes are evaluated in this script context, so the variables
            // added below are what node properties such as "reactive", "sendType" or "role" can
            // refer to.
            ScriptContext scriptContext = macroFlowContext.getScriptContext();

            BusinessContext businessContext = odFlowContext.getBusinessContext();
            // A separate BusinessContext keeps the current user but replaces the business
            // department. The department of the current context is left unchanged.
            BusinessContext macroBusinessContext = new BusinessContext();
            macroBusinessContext.setUser(businessContext.getUser());

            //将并行办件流程的部门设置成流程实例的部门，而不是当前部门
            macroBusinessContext.setBusinessDeptId(FlowApi.getDeptId(macroFlowContext.getInstance()));
            scriptContext.addVariableContainer(new MapVariableContainer(macroBusinessContext));

            // Lets macro-flow scripts reach the document flow's page and this extension object by
            // the names "flowPage" and "macroExtension".
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("flowPage", odFlowContext.getFlowPage());
            map.put("macroExtension", this);

            scriptContext.addVariableContainer(new MapVariableContainer(map));

            // getMacroBodyId calls getMacroFlowContext again. That call returns the view already
            // stored in the field above and does not load it a second time. Form variables are
            // added only when the macro flow instance has a form body.
            if (getMacroBodyId() != null)
            {
                SystemFormContext formContext = odFlowContext.getFormContext("macro");
                scriptContext.addVariableContainer(new MapVariableContainer(formContext.getContext()));
            }

            // The macro flow instance id is kept as a string and parsed to Long here. "$collect"
            // is true when the count is above zero; for example, a count of 0 makes it false and a
            // count of 2 makes it true.
            Integer collectCount = dao.getCollectCountForMcInstance(Long.valueOf(macroFlowContext.getInstance().
                    getInstanceId()));
            scriptContext.setExtraVariable("$collect", collectCount > 0);
        }

        return macroFlowContext;
    }

    @Override
    public Long getBodyId(String name, FlowComponentContext context) throws Exception
    {
        // Only the "macro" body name is answered, with the macro flow's body id. Every other name
        // gives null.
        if ("macro".equals(name))
        {
            return getMacroBodyId();
        }

        return null;
    }

    /**
     * First reads the document-flow node's "macro_role" property, evaluated in the document flow's
     * scripts. If that gives null, it falls back to the macro node's "role" property, evaluated in
     * the macro flow's scripts. The result is null when neither node supplies a value.
     */
    private String getRoleName(FlowComponentContext context) throws Exception
    {
        String roleName = null;
        FlowNode node = context.getFlowContext().getNode();
        if (node != null)
        {
            roleName = StringUtils.toString(node.getProperty("macro_role", context.getFlowContext().
                    getScriptContext()));
        }

        if (roleName == null)
        {
            FlowNode macroFlowNode = getMacroFlowContext().getNode();
            if (macroFlowNode != null)
            {
                roleName = StringUtils.toString(macroFlowNode.getProperty("role", getMacroFlowContext().
                        getScriptContext()));
            }
        }

        return roleName;
    }

    /**
     * 返回并行页签的角色名
     *
     * @param name          扩展名称，为macro时返回并行页签使用的角色
     * @param context       业务上下文
     * @return 角色名称或者角色表达式
     * @throws Exception 发生错误时抛出
     */
    @Override
    public String getRoleName(String name, FlowComponentContext context) throws Exception
    {
        if ("macro".equals(name))
            return getRoleName(context);

        return null;
    }

    /**
     * Replaces placeholder actions in the document flow's action list with actions from the macro
     * flow. A DefaultAction with id "macro" is swapped in place for every executable macro action.
     * A DefaultAction with id "macro:<id>" becomes the matching macro action, or is removed when
     * no macro action has that id.
     */
    @Override
    public void initActions(List<Action> actions, OdFlowContext context) throws Exception
    {
        FlowContext macroFlowContext=getMacroFlowContext();
        List<Action> macroActions = macroFlowContext.getExecutableActions(null);
        int n = actions.size();
        // i and n are adjusted on each removal and insertion so that inserted actions are not
        // scanned again. For example, with [a, macro, b] and macro actions [x, y]: removing at i=1
        // gives [a, b] with i=0 and n=2; x goes in at 1 (i=1) and y at 2 (i=2, n=4); the loop then
        // goes on with b at i=3.
        for (int i = 0; i < n; i++)
        {
            Action action = actions.get(i);
            if (action instanceof DefaultAction)
            {
                String actionId = action.getActionId();
                if ("macro".equals(actionId))
                {
                    actions.remove(i);
                    i--;
                    n--;

                    for (Action macroAction : macroActions)
                    {
                        Action newAction = toAction(macroAction);
                        if (newAction != null)
                        {
                            i++;
                            actions.add(i, newAction);
                            n++;
                        }
                    }
                }
                else if (actionId.startsWith("macro:"))
                {
                    // Removes the six-character "macro:" prefix; for example, "macro:send" becomes
                    // "send", which is then matched against the macro actions' ids.
                    String macroId = actionId.substring(6);
                    Optional<Action> optional = macroActions.stream().filter(macroAction -> macroId.
                            equals(macroAction.getActionId())).findFirst();
                    Action newAction = null;
                    if (optional.isPresent())
                        newAction = toAction(optional.get());
                    if (newAction != null)
                        actions.set(i, newAction);
                    else
                    {
                        actions.remove(i);
                        i--;
                        n--;
                    }
                }
            }
        }
    }

    /**
     * Default actions other than "end", and script actions that already run on the client, are
     * returned unchanged. Every other macro action is wrapped in a new client-side script action
     * whose id is prefixed with "macro:". That action calls the browser function macroExecute with
     * the macro action's id, prompt and name.
     */
    protected Action toAction(Action action) throws Exception
    {
        if (action instanceof DefaultAction && !"end".equals(action.getActionId()))
            return action;

        if (action instanceof ScriptAction && ((ScriptAction) action).isClient())
            return action;

        BaseScriptAction scriptAction = new BaseScriptAction("macro:" + action.getActionId(), action.getActionName());
        scriptAction.setClient(true);

        // Non-script actions check form data by default. A script action keeps its own check-data
        // setting.
        boolean checkData;
        if (action instanceof ScriptAction)
            checkData = ((ScriptAction) action).isCheckData();
        else
            checkData = true;

        // A prompt that is a script object is inserted as script code. Any other prompt is
        // converted to text, escaped and quoted as a JavaScript string. An empty or null prompt
        // leaves promptS null, and string concatenation then writes the word null into the script.
        Object prompt = action.getPrompt(getMacroFlowContext().getScriptContext());
        String promptS = null;
        if(prompt instanceof JsonSerializer.Script)
            promptS = prompt.toString();
        else if(prompt != null)
        {
            promptS = DataConvert.toString(prompt);
            if(!StringUtils.isEmpty(promptS))
                promptS = "'" + StringUtils.escapeString(promptS)+"'";
            else
                promptS = null;
        }

        String actionName = action.getActionName();
        actionName = "'" + StringUtils.escapeString(actionName) + "'";

        // For example, id "send", name "Send", no prompt and data checking on give:
        // if(checkData('send')){macroExecute('send',null,'Send');}
        String script = "macroExecute('" + action.getActionId() + "'," + promptS +
                "," + actionName+")";
        if (checkData)
            script = "if(checkData('" + action.getActionId() + "')){" + script + ";}";

        scriptAction.setScript(new Script(script, "javascript"));

        // Copies the "group" property so the wrapped action is placed in the same action group as
        // the original.
        Object group = action.getProperty("group");
        if (group != null)
            scriptAction.setProperty("group", group);

        return scriptAction;
    }

    @Override
    public String forward(String forward, OdFlowContext context) throws Exception
    {
        return null;
    }

    /**
     * Reopens the document flow of a department that took part before. The flow is reopened when
     * it is the current department's own flow (self) or when that flow is no longer unclosed. It
     * then becomes unclosed again, its document is copied or pointed at another node's document,
     * and its steps are brought back to a pending state. preDeptName is shown as the source of the
     * new pending step.
     */
    private void reactive(FlowNode flowNode, MacroNode reactiveNode, String preDeptName, boolean self) throws Exception
    {
        OdFlowInstance flowInstance = reactiveNode.getOdFlowInstance();
        Long endStepId = reactiveNode.getEndStepId();

        if (flowInstance == null)
            return;

        // An unclosed flow of another department is left as it is, because it is still being
        // worked on.
        if (self || !OdFlowInstanceState.unclosed.equals(flowInstance.getState())) //子节点流程未处于未结束状态
        {
            // Reads the nodes' properties through the macroFlowContext field, so this relies on
            // execute having loaded the view first. The final-text flag is cleared unless the
            // property is exactly "false".
            boolean cancelTextFinal = !"false".equals(flowNode.getProperty("cancelTextFinalForReactive",
                    macroFlowContext.getScriptContext()));

            String reactiveDocument = StringUtils.toString(flowNode.getProperty("reactiveDocument",
                    macroFlowContext.getScriptContext()));

            OdFlowDao odFlowDao = odFlowContext.getService().getDao();
            flowInstance.setState(OdFlowInstanceState.unclosed);
            flowInstance.setEndTime(Null.Timestamp);

            SendFlowInstance sendFlowInstance = odFlowDao.getSendFlowInstance(flowInstance.getInstanceId());
            // For a send flow, the reopened flow gets a copy of its document. The copy is recorded
            // against the macro instance through a MacroFlowInstanceDocument, keeps the original's
            // final time, and becomes the send record's document with the sent-out flag cleared.
            if (sendFlowInstance != null) //发文流程，需要复制发文
            {
                OfficeDocument document = odFlowDao.copyDocument(flowInstance.getDocument());
                MacroFlowInstanceDocument flowInstanceDocument = new MacroFlowInstanceDocument();
                flowInstanceDocument.setDocumentId(document.getDocumentId());
                flowInstanceDocument.setInstanceId(getMacroInstance().getInstanceId());
                dao.add(flowInstanceDocument);

                document.setFinalTime(flowInstance.getDocument().getFinalTime());
                sendFlowInstance.setDocumentId(document.getDocumentId());
                sendFlowInstance.setSentOut(false);

                if (cancelTextFinal)
                {
                    sendFlowInstance.setTextFinal(false);
                    sendFlowInstance.setFinalTime(Null.Date);
                }

                odFlowDao.update(sendFlowInstance);

                // Only flow instances of type "send" are moved to the copied document.
                if ("send".equals(flowInstance.getType()))
                    flowInstance.setDocumentId(document.getDocumentId());

                // When the copy has an attachment list, the "附件" file-list field of the send body
                // form is pointed at the copy's attachment id, and the form is saved.
                if (document.getAttachmentId() != null)
                {
                    SystemFormContext formContext = new SystemFormContext("",
                            sendFlowInstance.getBodyId());
                    formContext.setBusinessContext(odFlowContext.getBusinessContext());
                    FormApi.loadFormContext(formContext);
                    ComponentData attachmentData = formContext.getFormData().getData("附件");
                    if (attachmentData instanceof FileListData)
                    {
                        FileListData fileListData = (FileListData) attachmentData;
                        fileListData.setFileListId(document.getAttachmentId().toString());
                        FormApi.saveFormBody(formContext);
                    }
                }

                // If the reopened flow is the one that started the macro instance, the macro
                // instance is moved to the copied document as well.
                if (flowInstance.getInstanceId().equals(getMacroInstance().getStartInstanceId()))
                {
                    getMacroInstance().setDocumentId(document.getDocumentId());
                    dao.update(getMacroInstance());
                }
            }
            else if (StringUtils.isNotEmpty(reactiveDocument) && !"null".equals(reactiveDocument))
            {
                // Points the reopened flow and its receive record at the named node's document,
                // and marks that receive as accepted with the document's title.
                MacroNode node = dao.getMacroNodeForCode(getMacroInstance().getInstanceId(), reactiveDocument);
                if (node != null && node.getOdFlowInstance().getDocument() != null)
                {
                    OfficeDocument document = node.getOdFlowInstance().getDocument();
                    flowInstance.setDocumentId(document.getDocumentId());
                    ReceiveBase receiveBase = reactiveNode.getReceiveBase();
                    if (receiveBase != null)
                    {
                        receiveBase.setDocumentId(document.getDocumentId());
                        receiveBase.setTitle(document.getTitle());
                        receiveBase.setState(ReceiveState.accepted);

                        dao.update(receiveBase);
                    }

                    // When the reused document belongs to the current department's own node, this
                    // department's send record is changed to the same document and title.
                    if (reactiveDocument.equals(getMacroNode().getNodeCode()))
                    {
                        Send send = getMacroNode().getSend();
                        if (send != null)
                        {
                            send.setDocumentId(document.getDocumentId());
                            send.setTitle(document.getTitle());

                            dao.update(send);
                        }
                    }

                    if (document.getAttachmentId() != null)
                    {
                        // Looks for the attachment field under "附件" first and then "收文附件". Either
                        // is accepted only when it is a file list.
                        SystemFormContext formContext = FormApi.getFormContext(dao.getSystemFlowInstance(
                                flowInstance.getInstanceId()).getBodyId());
                        ComponentData attachmentData = formContext.getFormData().getData("附件");
                        if (attachmentData == null)
                            attachmentData = formContext.getFormData().getData("收文附件");
                        if (attachmentData instanceof FileListData)
                        {
                            FileListData fileListData = (FileListData) attachmentData;
                            fileListData.setFileListId(document.getAttachmentId().toString());
                            FormApi.saveFormBody(formContext);
                        }
                    }
                }
            }

            odFlowDao.update(flowInstance);

            // When a department reopens its own flow, the current document-flow step is used as
            // the end step instead of the one recorded on the node.
            if (self)
                endStepId = odFlowContext.getStepId();

            OdSystemFlowDao systemFlowDao = (OdSystemFlowDao) odFlowContext.getFlowContext().getService().getDao();
            if (endStepId == null) //没有传给下一节点
            {
                //获取流控制器将其取消即可
                FlowApi.getController(flowInstance.getInstanceId(), systemFlowDao).cancelInstance(null, true);
                systemFlowDao.refreshStepQ(flowInstance.getInstanceId());
            }
            else //已经传给下一节点，需要在下一节点再增加一步，使其成为当前待办
            {
                // Sets the instance's state to 0 through an object that carries only the id and
                // the state.
                FlowInstance tempInstance = new FlowInstance();
                tempInstance.setInstanceId(flowInstance.getInstanceId().toString());
                tempInstance.setState(0);
                systemFlowDao.updateInstance(tempInstance);

                SystemFlowStep endFlowStep = systemFlowDao.getFlowStep(endStepId);

                // The old end step stops being the last step. When self, it is also marked with
                // state 3 and a dispose time, and the current user is recorded as dealer under the
                // receiver's name.
                endFlowStep.setLastStep(false);
                endFlowStep.setDeptLast(0);
                if (self)
                {
                    endFlowStep.setState(3);
                    endFlowStep.setDisposeTime(new Date());
                    endFlowStep.setDealer(odFlowContext.getUserId());
                    endFlowStep.setDealerName(endFlowStep.getReceiverName());
                }
                systemFlowDao.update(endFlowStep);

                // Adds a pending step chained after the end step, with a fresh step id (also used
                // as its top step id), a fresh group, and the same node, receiver and department.
                // Marking it as the last step makes it the receiver's current work; refreshStepQ
                // then rebuilds the queue from the steps.
                SystemFlowStep newFlowStep = new OdSystemFlowStep();
                newFlowStep.setStepId(systemFlowDao.createStepId());
                newFlowStep.setPreStepId(endStepId);
                newFlowStep.setTopStepId(newFlowStep.getStepId());
                newFlowStep.setGroupId(systemFlowDao.createStepGroupId());
                newFlowStep.setInstanceId(flowInstance.getInstanceId());
                newFlowStep.setNodeId(endFlowStep.getNodeId());
                newFlowStep.setNodeName(endFlowStep.getNodeName());
                newFlowStep.setReceiver(endFlowStep.getReceiver());
                newFlowStep.setReceiverName(endFlowStep.getReceiverName());
                newFlowStep.setSourceName(preDeptName);

                newFlowStep.setState(0);
                newFlowStep.setReceiveTime(new Date());
                newFlowStep.setShowTime(new Date());
                newFlowStep.setLastStep(true);
                newFlowStep.setDeptId(endFlowStep.getDeptId());
                newFlowStep.setDeptLast(1);

                systemFlowDao.add(newFlowStep);

                systemFlowDao.refreshStepQ(flowInstance.getInstanceId());
            }
        }
    }

    /**
     * Handles three cases of actionId. "send" dispatches to departments and advances the macro
     * flow, "end" ends it, and any other id runs that macro action. Each case starts from the
     * loaded macro flow view and the document flow's page.
     */
    @Override
    public Object execute(String actionId, Object[] args, OdFlowContext context) throws Exception
    {
        FlowContext macroFlowContext = getMacroFlowContext();
        OdFlowPage flowPage = context.getFlowPage();

        if ("send".equals(actionId))
        {
            Date time = new Date();
            Long macroInstanceId = getMacroInstance().getInstanceId();

            @SuppressWarnings("unchecked")
            Map<String, List<String>> map = (Map<String, List<String>>) args[0];

            actionId = (String) args[1];

            SendableFlowPage sendableFlowPage = null;
            OfficeDocument sendDocument = null;
            DocumentReceiverList documentReceiverList = null;

            // Existing receivers are reused only when the page can send and has already sent its
            // document.
            if (flowPage instanceof SendableFlowPage && ((SendableFlowPage) flowPage).isSended())
            {
                sendableFlowPage = (SendableFlowPage) flowPage;
                sendDocument = sendableFlowPage.getSendDocument();
                documentReceiverList = sendDocument.getReceiverList();
            }

            ReceiverListList receiverListList = null;
            boolean changed = false;

            Map<Integer, MacroNode> macroNodes = new HashMap<Integer, MacroNode>();
            FlowNode defaultNode = null;
            boolean end = false;

            //重新激活的节点列表
            List<MacroNode> reactiveNodes = new ArrayList<MacroNode>();

            Map<String, String> notifyMessages = new HashMap<String, String>();

            boolean reactiveSelf = false;

            for (Map.Entry<String, List<String>> entry : map.entrySet())
            {
                String nodeId = entry.getKey();
                FlowNode node = macroFlowContext.getFlow().getNode(nodeId);
                for (String s : entry.getValue())
                {
                    // The "#end" test sits inside the loop over values, so "#end" with an empty
                    // list leaves end false.
                    if ("#end".equals(nodeId))
                    {
                        end = true;
                    }
                    else if ("*".equals(s))
                    {
                        // Merges the document's receivers into the list and makes this node the
                        // default for receives that have no node of their own. When "*" appears
                        // under several nodes, the last one handled becomes the default.
                        if (documentReceiverList != null)
                        {
                            if (receiverListList == null)
                                receiverListList = new ReceiverListList();

                            receiverListList.union(documentReceiverList.getReceivers());
                        }
                        defaultNode = node;

                        // Only the first notify message seen for each node is kept.
                        if (!notifyMessages.containsKey(nodeId))
                            notifyMessages.put(nodeId, StringUtils.toString(node.getProperty("notifyMessage")));
                    }
                    else
                    {
                        // A value that is neither "*" nor numeric raises NumberFormatException,
                        // and nothing has been saved by this action at that point.
                        Integer deptId = Integer.valueOf(s);

                        DeptInfo dept = deptService.getDept(deptId);

                        MacroNode macroNode = new MacroNode();
                        macroNode.setDeptId(deptId);
                        macroNode.setNodeName(node.getNodeName());
                        macroNode.setDeptName(dept.getDeptName());
                        macroNode.setNodeCode(node.getNodeId());

                        // The "reactive" property names a node code. If this department already
                        // has a macro node with that code in this instance, its earlier document
                        // flow is reopened instead of sending the document again. The new node
                        // then reuses the old node's document instance, receive and send ids.
                        String reactive = StringUtils.toString(node.getProperty("reactive",
                                macroFlowContext.getScriptContext()));

                        boolean b = false;
                        if (!StringUtils.isEmpty(reactive))
                        {
                            MacroNode reactiveMacroNode = dao.getMacroNodeForDept(macroInstanceId, reactive, deptId);
                            if (reactiveMacroNode != null)
                            {
                                b = true;

                                // Records that the current department reopened its own flow, which
                                // later keeps its page from being stopped.
                                boolean self = deptId.equals(getMacroNode().getDeptId());
                                if (self)
                                    reactiveSelf = true;

                                String preDeptName = context.getBusinessContext().getBusinessDeptName();
                                reactive(node, reactiveMacroNode, preDeptName, self);

                                macroNode.setOdInstanceId(reactiveMacroNode.getOdInstanceId());
                                macroNode.setReceiveId(reactiveMacroNode.getReceiveId());
                                macroNode.setSendId(reactiveMacroNode.getSendId());

                                reactiveNodes.add(macroNode);
                            }
                        }

                        if (!b)
                        {
                            // New targets are added as department members under the node's
                            // "sendType", which defaults to "主送". changed marks that the receiver
                            // list has to be rewritten before sending.
                            String sendType = StringUtils.toString(node.getProperty("sendType",
                                    macroFlowContext.getScriptContext()));
                            if (StringUtils.isEmpty(sendType))
                                sendType = "主送";

                            changed = true;
                            if (receiverListList == null)
                                receiverListList = new ReceiverListList();

                            receiverListList.addReceiver(sendType, new Member(MemberType.dept, deptId,
                                    dept.getDeptName()));

                            if (!notifyMessages.containsKey(nodeId))
                                notifyMessages.put(nodeId, StringUtils.toString(node.getProperty("notifyMessage")));
                        }

                        // Nodes are keyed by department, so a department chosen under two nodes
                        // keeps only the node handled last. For example, 12 under n1 and then
                        // again under n2 ends up under n2.
                        macroNodes.put(deptId, macroNode);
                    }
                }
            }

            Long sendId = null;

            // Documents go through the exchange only when there is at least one receiver, new or
            // merged from the document.
            if (receiverListList != null) //需要通过收发将文件发到各部门
            {
                String notifyMessage = null;
                // One message for the whole send is used only when exactly one node gave a message
                // entry. With two nodes it stays null, and messages are then set on each receive
                // below.
                if (notifyMessages.size() == 1)
                    notifyMessage = notifyMessages.values().iterator().next();

                if (sendableFlowPage != null)
                {
                    // Writes the new receiver list to the document before sending. The send id is
                    // then looked up by document id.
                    if (changed)
                    {
                        documentReceiverList.setReceivers(receiverListList);
                        dao.update(documentReceiverList);
                    }

                    sendableFlowPage.sendDocument(notifyMessage);

                    Send send = sendableFlowPage.getExchangeSendService().getDao().getSendByDocumentId(
                            sendDocument.getDocumentId());
                    if (send != null)
                        sendId = send.getSendId();
                }
                else if (flowPage instanceof ReceiveFlowPage)
                {
                    // Turns the received document once for each send-type list. Each call gets the
                    // id returned by the previous call (null at first), and the last id is kept.
                    // The document used below is taken from that send.
                    for (ReceiverList receiverList : receiverListList.getReceiverLists())
                    {
                        sendId = ((ReceiveFlowPage) flowPage).turnDocument(receiverList.getReceivers(),
                                receiverList.getSendType(), sendId);
                    }

                    sendDocument = flowPage.getDao().getSend(sendId).getDocument();
                }

                // Every receive of the sent document is tied to a macro node by department.
                // Departments that have no node get one under the default node, or are skipped
                // when there is no default.
                List<ReceiveBase> receives = odFlowContext.getService().getDao().getReceivesByDocumentId(
                        sendDocument.getDocumentId());

                for (ReceiveBase receive : receives)
                {
                    Integer deptId = receive.getDeptId();
                    MacroNode macroNode = macroNodes.get(deptId);
                    if (macroNode == null) //无事项节点
                    {
                        if (defaultNode == null)
                            continue;

                        macroNode = new MacroNode();
                        macroNode.setDeptId(deptId);
                        macroNode.setDeptName(receive.getDept().getDeptName());
                        macroNode.setNodeName(defaultNode.getNodeName());
                        macroNode.setNodeCode(defaultNode.getNodeId());

                        macroNodes.put(deptId, macroNode);
                    }

                    macroNode.setReceiveId(receive.getReceiveId());

                    // The business tag has the form "<macro business tag>:<node code>". The
                    // auto-accept branch below looks up the receiving department's business by
                    // this tag.
                    receive.setBusinessTag(getMacroInstance().getBusinessTag() + ":" +
                            macroNode.getNodeCode());

                    dao.update(receive);

                    // Sets the node's own message on each receive, through a Receive holding only
                    // the id and the message.
                    if (notifyMessage == null)
                    {
                        String receiveMessage = notifyMessages.get(macroNode.getNodeCode());
                        if (!StringUtils.isEmpty(receiveMessage))
                        {
                            Receive notifyReceive = new Receive();
                            notifyReceive.setReceiveId(receive.getReceiveId());
                            notifyReceive.setMessage(receiveMessage);
                            dao.update(notifyReceive);
                        }
                    }

                    FlowNode node = getMacroFlowContext().getFlow().getNode(macroNode.getNodeCode());
                    // When the node's "autoAccept" is "true", the receive is started as a flow in
                    // the receiving department's matching business. The new step and its queue
                    // entry are set to state 0, and each step's receiver is notified through a
                    // ReceiveFlowPage bean. Nothing is started when no business matches either
                    // lookup.
                    if (node != null && "true".equals(node.getProperty("autoAccept")))
                    {
                        BusinessModel business = dao.getBusiness(receive.getDeptId(), receive.getBusinessTag());
                        if (business == null)
                            business = dao.getBusiness1(receive.getDeptId(), receive.getBusinessTag());

                        if (business != null)
                        {
                            ReceiveFlowStartContext startContext = ReceiveFlowStartContext.create();
                            startContext.setReceiveId(receive.getReceiveId());
                            startContext.setBusinessId(business.getBusinessId());

                            OdFlowInstance odFlowInstance = new OdFlowInstance();
                            startContext.setOdFlowInstance(odFlowInstance);

                            MacroBusiness macroBusiness = getMacroInstance().getBusiness();
                            String simpleName = macroBusiness == null ? null : macroBusiness.getSimpleName();
                            if (!StringUtils.isEmpty(simpleName))
                                odFlowInstance.setSimpleName(simpleName);

                            BusinessContext businessContext = new BusinessContext();
                            businessContext.setUser(context.getUserInfo());
                            businessContext.put("ip", context.getBusinessContext().get("ip"));

                            startContext.setBusinessContext(businessContext);

                            startContext.start();

                            FlowStep step = new FlowStep();
                            step.setStepId(startContext.getStepId().toString());
                            step.setState(0);
                            startContext.getSystemFlowDao().updateStep(step);

                            OdFlowStepQ stepQ = dao.load(OdFlowStepQ.class, startContext.getStepId());
                            stepQ.setState(0);
                            dao.update(stepQ);

                            ReceiveFlowPage receiveFlowPage = Tools.getBean(ReceiveFlowPage.class);
                            receiveFlowPage.setStepId(startContext.getStepId());

                            List<FlowStep> allSteps = receiveFlowPage.getFlowContext().getService().getAllSteps();
                            for (FlowStep allStep : allSteps)
                            {
                                NodeReceiver nodeReceiver = new NodeReceiver(allStep.getReceiver(), allStep.
                                        getReceiverName());
                                nodeReceiver.setStepId(allStep.getReceiver());
                                nodeReceiver.setReceiverName(allStep.getReceiverName());
                                nodeReceiver.setStepId(allStep.getStepId());
                                nodeReceiver.setGroupId(allStep.getGroupId());

                                receiveFlowPage.notify(nodeReceiver, allStep.getNodeId(), null, null);
                            }
                        }
                    }
                }
            }

            // The current document flow is stopped and ends with the stop, unless this department
            // reopened itself, in which case the reopened flow stays open.
            if (!reactiveSelf)
            {
                flowPage.setEndWhenStop(true);
                flowPage.stop();
            }

            // Builds the receivers for the macro flow, one single-receiver group per department,
            // named "@" plus the department id. For example, department 12 under n1 gives {"n1":
            // [[@12]]}.
            Map<String, List<List<NodeReceiver>>> nodeReceivers = new HashMap<String, List<List<NodeReceiver>>>();

            for (Map.Entry<Integer, MacroNode> entry : macroNodes.entrySet())
            {
                Integer deptId = entry.getKey();
                MacroNode macroNode = entry.getValue();
                String nodeId = macroNode.getNodeCode();

                List<List<NodeReceiver>> nodeReceiverList = nodeReceivers.computeIfAbsent(nodeId, k -> new ArrayList<>());

                NodeReceiver nodeReceiver = new NodeReceiver("@" + deptId, macroNode.getDeptName());
                nodeReceiver.setProperty("deptId", deptId);
                nodeReceiverList.add(Collections.singletonList(nodeReceiver));

                // Start time, NOACCEPT state and instance id are set before sending. The node id
                // and start time may be replaced after sendTo.
                macroNode.setStartTime(time);
                macroNode.setState(MacroNodeState.NOACCEPT);
                macroNode.setInstanceId(macroInstanceId);
            }

            // "#end" is sent with a null receiver list.
            if (end)
                nodeReceivers.put("#end", null);

            // The loop after this reads step ids from the same NodeReceiver objects, so it depends
            // on sendTo filling those ids in.
            Object result = macroFlowContext.sendTo(nodeReceivers, actionId);

            for (List<List<NodeReceiver>> nodeReciverList : nodeReceivers.values())
            {
                if (nodeReciverList != null)
                {
                    for (List<NodeReceiver> receivers : nodeReciverList)
                    {
                        for (NodeReceiver receiver : receivers)
                        {
                            // Removes the "@" prefix; for example, "@12" gives department 12. The
                            // null "#end" list is skipped by the check above.
                            Integer deptId = Integer.parseInt(receiver.getReceiver().substring(1));
                            MacroNode macroNode = macroNodes.get(deptId);
                            if (macroNode != null)
                            {
                                Long stepId = Long.parseLong(receiver.getStepId());
                                // If a macro node already exists for the new step, the new node
                                // takes that record's node id and start time before it is saved.
                                MacroNode macroNode0 = dao.getMacorNodeForStep(stepId);
                                if (macroNode0 != null)
                                {
                                    macroNode.setNodeId(macroNode0.getNodeId());
                                    macroNode.setStartTime(macroNode0.getStartTime());
                                }

                                macroNode.setStepId(stepId);
                            }
                        }
                    }
                }
            }

            for (MacroNode macroNode : macroNodes.values())
            {
                dao.save(macroNode);
            }

            // Marks the current department's node as handled and records the send id and the
            // current document-flow step as its end step. reactive later uses that end step to
            // bring this department back.
            MacroNode macroNode = getMacroNode();
            macroNode.setState(MacroNodeState.DEALED);
            macroNode.setEndTime(time);
            macroNode.setSendId(sendId);
            macroNode.setEndStepId(context.getStepId());

            dao.update(macroNode);

            // Reopened departments are added with an empty send type to the receiver list returned
            // to the caller, even though no new send was made for them.
            if (reactiveNodes.size() > 0)
            {
                if (receiverListList == null)
                    receiverListList = new ReceiverListList();

                for (MacroNode node : reactiveNodes)
                {
                    receiverListList.addReceiver("", new Member(MemberType.dept, node.getDeptId(),
                            node.getDeptName()));
                }
            }

            // Closing the macro instance runs the business component's beforeEndFlow hook, if one
            // is configured, before the instance is saved.
            if (end)
            {
                MacroFlowInstance macroInstance = getMacroInstance();
                macroInstance.setState(MacroFlowInstanceState.CLOSED);
                macroInstance.setEndTime(time);

                MacroFlowComponent component = getMacroFlowComponent();
                if (component != null)
                    component.beforeEndFlow(getComponentContext());
            }

            dao.update(macroInstance);

            // Returns the receiver list when there is one holding lists, and otherwise the macro
            // flow's sendTo result.
            return receiverListList != null && receiverListList.getReceiverLists() != null ?
                    receiverListList : result;
        }
        else if ("end".equals(actionId))
        {
            // Ends the macro flow, stops and ends the document flow, and marks this department's
            // node as handled. Unlike endFlow, no end step is recorded.
            macroFlowContext.end();

            flowPage.setEndWhenStop(true);
            flowPage.stop();

            MacroNode macroNode = getMacroNode();
            macroNode.setState(MacroNodeState.DEALED);
            macroNode.setEndTime(new Date());

            dao.update(macroNode);

            dao.update(macroInstance);

            return null;
        }
        else
        {
            // Runs any other macro action and saves the macro flow. When the action returns
            // nothing, the page's collected JavaScript, if any, is returned as a script result.
            Object result = macroFlowContext.executeAction(actionId);
            macroFlowContext.save();
            if (result == null)
            {
                String javascripts = flowPage.getJavascripts();
                if (javascripts != null)
                    result = new JsonSerializer.BaseScript(javascripts);
            }

            dao.update(this.macroInstance);
            return result;
        }
    }

    /**
     * When the department's document flow finishes, its node is marked handled with the current
     * step as its end step. The macro instance is closed, with the node's end time, when every
     * node of the instance is either DEALED or CANCELED; an empty node list also passes allMatch.
     */
    @Override
    public void endFlow(OdFlowContext context) throws Exception
    {
        super.endFlow(context);
        MacroNode macroNode = getMacroNode();
        macroNode.setState(MacroNodeState.DEALED);
        macroNode.setEndTime(new Date());
        macroNode.setEndStepId(context.getStepId());
        dao.update(macroNode);

        // the macro instance ends with the last of its departments' document flows
        if (dao.getMacroNodesForInstanceId(macroNode.getInstanceId()).stream().allMatch(node ->
                node.getState() == MacroNodeState.DEALED || node.getState() == MacroNodeState.CANCELED))
        {
            MacroFlowInstance macroInstance = getMacroInstance();
            macroInstance.setState(MacroFlowInstanceState.CLOSED);
            macroInstance.setEndTime(macroNode.getEndTime());
            dao.update(macroInstance);
        }
    }

    @Override
    public InputFile down(String file, OdFlowContext context) throws Exception
    {
        return null;
    }

    @Override
    public void initExtension(OdFlowContext context) throws Exception
    {
        // Has to come first: every later lookup of the macro flow view or the forms reads this
        // context.
        this.odFlowContext = context;

        FlowContext macroFlowContext = getMacroFlowContext();

        FlowNode node = macroFlowContext.getNode();

        //当前节点配置了macro动作
        if (node != null && context.getFlowContext().getNode().getActions().stream().anyMatch(
                action -> "macro".equals(action.getActionId())))
        {
            String odRole = StringUtils.toString(node.getProperty("od_role",
                    macroFlowContext.getScriptContext()));
            if (!StringUtils.isEmpty(odRole))
            {
                SystemFormContext formContext = context.getFormContext();
                formContext.setRole(formContext.getRole().union(formContext.getForm().getRole(odRole)));
            }
        }

        boolean b = false;

        // The first open moves the node from NOACCEPT to DEALING and binds it to this document
        // flow. Both changes are written in a single update.
        if (macroNode.getState() == MacroNodeState.NOACCEPT)
        {
            macroNode.setState(MacroNodeState.DEALING);
            b = true;
        }

        if (macroNode.getOdInstanceId() == null)
        {
            macroNode.setOdInstanceId(context.getInstanceId());
            b = true;
        }

        if (b)
            dao.update(macroNode);

        // The macro business's short name is copied to the document-flow instance only when that
        // instance has none yet, and the step queue is then refreshed.
        MacroBusiness macroBusiness = getMacroInstance().getBusiness();
        String simpleName = macroBusiness == null ? null : macroBusiness.getSimpleName();
        if (!StringUtils.isEmpty(simpleName))
        {
            OdFlowInstance odFlowInstance = odFlowContext.getOdFlowInstance();
            if (StringUtils.isEmpty(odFlowInstance.getSimpleName()))
            {
                odFlowInstance.setSimpleName(simpleName);
                dao.update(odFlowInstance);
                odFlowContext.getFlowPage().refreshStepQ();
            }
        }
    }

    /**
     * Returns the macro flow instance's form body id, or null when the macro flow has no form.
     * Calling it loads the macro flow view.
     */
    @NotSerialized
    public Long getMacroBodyId() throws Exception
    {
        return FlowApi.getBodyId(getMacroFlowContext().getInstance());
    }

    /**
     * Builds extra tabs from a comma list taken from the document-flow node's "macro_pages" or,
     * failing that, the macro node's "pages". Entries are trimmed. "form" gives the macro form,
     * "form_<code>" gives that node department's document form, and any other name becomes a page
     * under /ods/macro/ when a title message exists for it. For example, "form, form_n2" gives two
     * form tabs. An empty result is returned as null.
     */
    @Override
    public List<FormBodyItem> getFormBodyItems(OdFlowContext context) throws Exception
    {
        List<FormBodyItem> bodyItems = new ArrayList<FormBodyItem>();

        String pages = StringUtils.toString(context.getFlowContext().getNode().getProperty("macro_pages",
                context.getFlowContext().getScriptContext()));

        FlowNode macroNode = getMacroFlowContext().getNode();

        //当前节点没有页签设置时使用宏流程节点的设置
        if (StringUtils.isEmpty(pages) && macroNode != null)
            pages = StringUtils.toString(macroNode.getProperty("pages", getMacroFlowContext().getScriptContext()));

        if (!StringUtils.isEmpty(pages) && !"null".equals(pages))
        {
            for (String page : pages.split(","))
            {
                page = page.trim();
                if ("form".equals(page)) //业务表单
                {
                    Long bodyId = getMacroBodyId();
                    if (bodyId != null)
                    {
                        FormBodyItem bodyItem = new FormBodyItem();
                        bodyItem.setBodyId(bodyId);
                        bodyItem.setName("macro");
                        bodyItem.setPrefix("");
                        bodyItem.setInstance(getMacroInstance().getStartInstance());
                        String roleName = getRoleName(context);

                        bodyItem.setRoleName(roleName);

                        bodyItems.add(bodyItem);
                    }
                }
                else if (page.startsWith("form_")) //参与节点表单
                {
                    // Removes the five-character "form_" prefix; for example, "form_n2" gives node
                    // code "n2".
                    String nodeCode = page.substring(5);
                    MacroNode node = dao.getMacroNodeForCode(getMacroInstance().getInstanceId(), nodeCode);
                    if (node != null)
                    {
                        OdFlowInstance odFlowInstance = node.getOdFlowInstance();
                        if (odFlowInstance != null)
                        {
                            Long bodyId = dao.getSystemFlowInstance(odFlowInstance.getInstanceId()).getBodyId();
                            if (bodyId != null)
                            {
                                FormBodyItem bodyItem = new FormBodyItem();
                                bodyItem.setBodyId(bodyId);
                                bodyItem.setName(page);
                                bodyItem.setPrefix(node.getDeptName());
                                bodyItem.setInstance(odFlowInstance);

                                // The role is the macro node's "role_<code>" property, then the
                                // macro node's name, then the fixed "宏流程共享".
                                String roleName = null;
                                if (macroNode != null)
                                {
                                    roleName = StringUtils.toString(macroNode.getProperty("role_" + nodeCode,
                                            getMacroFlowContext().getScriptContext()));

                                    if (StringUtils.isEmpty(roleName))
                                        roleName = macroNode.getNodeName();
                                }
                                if (StringUtils.isEmpty(roleName))
                                    roleName = "宏流程共享";

                                bodyItem.setRoleName(roleName);

                                bodyItems.add(bodyItem);
                            }
                        }
                    }
                }
                else if (!StringUtils.isEmpty(page))
                {
                    String title = Tools.getMessageWithDefault("ods.macro.pages." + page, "");
                    if (!StringUtils.isEmpty(title))
                    {
                        FormBodyItem bodyItem = new FormBodyItem();
                        bodyItem.setTitle(title);
                        bodyItem.setPage("/ods/macro/" + page + ".ptl");
                        bodyItems.add(bodyItem);
                    }
                }
            }
        }

        if (bodyItems.size() == 0)
            bodyItems = null;

        return bodyItems;
    }

    /**
     * Reads collect input sent with the prefix "macro.collect", and a failed fill leaves the form
     * empty. A summary remark is saved as a summary for this document flow. Adopt and remark
     * entries, both keyed by receive id, are merged into one record per receive. For example,
     * adopt {"7":"1"} and remark {"7":"ok","9":"x"} give receive 7 with adoption 1 and remark
     * "ok", and receive 9 with remark "x" only.
     */
    @Override
    public void extractData(OdFlowContext context) throws Exception
    {
        super.extractData(context);

        MacroCollectForm collectForm = new MacroCollectForm();
        try
        {
            RequestContext.getContext().fillForm(collectForm, "macro.collect");
        }
        catch (Exception e)
        {
            //汇总数据填充失败时忽略
        }

        if (collectForm.getSummaryRemark() != null)
        {
            MacroCollectSummary summary = new MacroCollectSummary();
            summary.setInstanceId(getMacroInstance().getInstanceId());
            summary.setOdInstanceId(context.getInstanceId());
            summary.setRemark(collectForm.getSummaryRemark());

            dao.save(summary);
        }

        List<MacroCollectAdopt> adopts = new ArrayList<>();

        if (collectForm.getAdopt() != null)
        {
            for (Map.Entry<String, String> entry : collectForm.getAdopt().entrySet())
            {
                MacroCollectAdopt adopt = new MacroCollectAdopt(getMacroInstance().getInstanceId(),
                        context.getInstanceId(), Long.valueOf(entry.getKey()));
                adopt.setAdoption(Integer.valueOf(entry.getValue()));

                adopts.add(adopt);
            }
        }

        if (collectForm.getRemark() != null)
        {
            for (Map.Entry<String, String> entry : collectForm.getRemark().entrySet())
            {
                Long receiveId = Long.valueOf(entry.getKey());
                MacroCollectAdopt adopt = adopts.stream().filter(o -> receiveId.equals(
                        o.getReceiveId())).findFirst().orElse(null);
                if (adopt == null)
                {
                    adopt = new MacroCollectAdopt(getMacroInstance().getInstanceId(),
                            context.getInstanceId(), receiveId);
                    adopts.add(adopt);
                }

                adopt.setRemark(entry.getValue());
            }

        }

        if (CollectionUtils.isNotEmpty(adopts))
            dao.saveEntities(adopts);
    }

    /**
     * Locks the macro form body and collects its posted data, but only when the macro flow has a
     * form.
     */
    @Override
    public void collectData(OdFlowContext context) throws Exception
    {
        Long macroBodyId = getMacroBodyId();
        if (macroBodyId != null)
        {
            context.getFlowPage().lockFormBody(macroBodyId);
            context.getFlowPage().collectFormData("macro");
        }
    }

    /**
     * Writes this page's results back to the macro side. It syncs the title, copies selected field
     * values and the node's opinion and attachment, marks a not-started instance as unclosed,
     * saves the macro instance and flow, and saves the macro form when one exists.
     */
    @Override
    public void saveData(OdFlowContext context) throws Exception
    {
        MacroFlowInstance macroInstance = getMacroInstance();

        Long documentId = context.getOdFlowInstance().getDocumentId();

        //当前公文即宏流程的文件时同步标题
        if (macroInstance.getDocumentId().equals(documentId))
        {
            macroInstance.setTitle(context.getOdFlowInstance().getDocument().getTitle());
        }
        FlowNode node = getMacroFlowContext().getNode();

        if (node != null)
        {
            List<KeyValue<Map<String, String>>> operators = new ArrayList<>();
            operators.add(new KeyValue<>("dataItem", macroInstance.getDatas()));
            operators.add(new KeyValue<>("showItem", macroInstance.getShowDatas()));

            // "dataItem" values go to the instance's data and "showItem" values to its display
            // data. Each listed field is looked up in the macro form, then the main form, then the
            // send form once a receive page has sent, and only a field the role can write counts.
            // A parallel text gives its last item's text, as plain text if stored as HTML, and a
            // missing value is stored as "".
            for (KeyValue<Map<String, String>> operator : operators)
            {
                String property = operator.getKey();
                Map<String, String> instanceData = operator.getValue();
                String dataItems = StringUtils.toString(node.getProperty(property));
                if (!StringUtils.isEmpty(dataItems))
                {
                    for (String dataItem : dataItems.split(","))
                    {
                        ComponentData data = null;
                        SystemFormContext formContext = odFlowContext.getFormContext("macro"); //业务表单
                        if (formContext != null)
                        {
                            data = formContext.getData(dataItem);
                            if (data != null && !formContext.getRole().containsAuthority(data, "writable"))
                                data = null;
                        }

                        if (data == null)
                        {
                            formContext = odFlowContext.getFormContext(); //主表单
                            if (formContext != null)
                            {
                                data = formContext.getData(dataItem);
                                if (data != null && !formContext.getRole().containsAuthority(data, "writable"))
                                    data = null;
                            }
                        }

                        if (data == null)
                        {
                            OdFlowPage flowPage = context.getFlowPage();
                            if (flowPage instanceof ReceiveFlowPage && ((ReceiveFlowPage) flowPage).isSended())
                            {
                                formContext = context.getFormContext("send"); //表单
                                if (formContext != null)
                                {
                                    data = formContext.getData(dataItem);
                                    if (data != null && !formContext.getRole().containsAuthority(data, "writable"))
                                        data = null;
                                }
                            }
                        }

                        if (data != null)
                        {
                            Object value = data.valueOf();
                            String s = null;
                            if (value instanceof ParallelTextData)
                            {
                                ParallelTextItem item = ((ParallelTextData) value).lastItem();
                                if (item != null)
                                {
                                    if (item.isHtml())
                                        s = HtmlUtils.getPlainText(item.getText());
                                    else
                                        s = item.getText();
                                }
                            }
                            else
                                s = DataConvert.getValueString(value);

                            instanceData.put(dataItem, s == null ? "" : s);
                        }
                    }
                }
            }

            boolean b = false;

            MacroNode macroNode = getMacroNode();

            // The "opinion" field is found in the same order as the data items. A parallel text
            // gives its last text and the operator of its last item, and other values are
            // converted to text.
            String opinion = StringUtils.toString(node.getProperty("opinion"));
            if (!StringUtils.isEmpty(opinion))
            {
                ComponentData data = null;
                SystemFormContext formContext = odFlowContext.getFormContext("macro"); //业务表单
                if (formContext != null)
                {
                    ComponentData opinionData = formContext.getData(opinion);
                    if (opinionData != null && formContext.getRole().containsAuthority(opinionData, "writable"))
                        data = opinionData;
                }

                if (data == null)
                {
                    formContext = odFlowContext.getFormContext(); //主表单
                    if (formContext != null)
                    {
                        ComponentData opinionData = formContext.getData(opinion);
                        if (opinionData != null && formContext.getRole().containsAuthority(opinionData, "writable"))
                            data = opinionData;
                    }
                }
                if (data == null)
                {
                    OdFlowPage flowPage = context.getFlowPage();
                    if (flowPage instanceof ReceiveFlowPage && ((ReceiveFlowPage) flowPage).isSended())
                    {
                        formContext = context.getFormContext("send"); //表单
                        if (formContext != null)
                        {
                            ComponentData opinionData = formContext.getData(opinion);
                            if (opinionData != null && formContext.getRole().containsAuthority(opinionData, "writable"))
                                data = opinionData;
                        }
                    }
                }

                if (data != null && formContext.getRole().containsAuthority(data, "writable"))
                {
                    Object value = data.valueOf();
                    String s;
                    if (value instanceof ParallelTextData)
                    {
                        s = ((ParallelTextData) value).lastText();
                        ParallelTextItem textItem = ((ParallelTextData) value).lastItem();
                        if (textItem != null)
                        {
                            macroNode.setOperator(textItem.getOperator());
                            macroNode.setOperatorName(textItem.getOperatorName());
                        }
                    }
                    else
                        s = DataConvert.getValueString(value);
                    macroNode.setOpinion(s);
                    b = true;
                }
            }

            // The "attachment" field is searched without a writability check, and the writability
            // check is applied only to the field found. Its file-list id must be numeric; a
            // non-numeric id is ignored, and the node is changed only when the id differs from the
            // stored one.
            String attachment = StringUtils.toString(node.getProperty("attachment"));
            if (!StringUtils.isEmpty(attachment))
            {
                ComponentData data = null;
                SystemFormContext formContext = odFlowContext.getFormContext("macro"); //业务表单
                if (formContext != null)
                    data = formContext.getData(attachment);

                if (data == null)
                {
                    formContext = odFlowContext.getFormContext(); //主表单
                    if (formContext != null)
                        data = formContext.getData(attachment);
                }

                if (data == null)
                {
                    OdFlowPage flowPage = context.getFlowPage();
                    if (flowPage instanceof ReceiveFlowPage && ((ReceiveFlowPage) flowPage).isSended())
                    {
                        formContext = context.getFormContext("send"); //表单
                        if (formContext != null)
                            data = formContext.getData(attachment);
                    }
                }

                if (data != null && formContext.getRole().containsAuthority(data, "writable"))
                {
                    if (data instanceof FileListData)
                    {
                        String fileListId = ((FileListData) data).getFileListId();
                        if (fileListId != null)
                        {
                            Long attachmentId = null;
                            try
                            {
                                attachmentId = Long.valueOf(fileListId);
                            }
                            catch (NumberFormatException e)
                            {
                                //附件id不是数字时忽略
                            }

                            if (attachmentId != null && !attachmentId.equals(macroNode.getAttachmentId()))
                            {
                                macroNode.setAttachmentId(attachmentId);
                                b = true;
                            }
                        }
                    }
                }
            }

            // A single update covers both the opinion and the attachment change.
            if (b)
                dao.update(macroNode);
        }

        if (macroInstance.getState() == MacroFlowInstanceState.NOTSTARTED)
            macroInstance.setState(MacroFlowInstanceState.UNCLOSED);

        dao.update(macroInstance);

        // Copies the possibly changed title to the macro flow instance before saving it.
        getMacroFlowContext().getInstance().setTitle(macroInstance.getTitle());
        getMacroFlowContext().save();

        if (getMacroBodyId() != null)
            context.getFlowPage().saveForm("macro");
    }

    /**
     * Keeps the two flows' editability in step. If the document flow is editable but the macro
     * flow is not, the macro step is accepted; failing that, the document flow is made read-only.
     * If the document flow is not editable, the macro flow is made read-only. It then fills the
     * forms from the macro instance's data and prefixes the page's node name.
     */
    @Override
    public void beforeShow(OdFlowContext context) throws Exception
    {
        super.beforeShow(context);

        MacroFlowInstance macroInstance = getMacroInstance();
        FlowContext macroFlowContext = getMacroFlowContext();

        if (context.getFlowContext().isEditable())
        {
            if (!macroFlowContext.isEditable())
            {
                if (macroFlowContext.accept())
                {
                    macroFlowContext.setEditable(true);
                    dao.update(macroInstance);
                }
                else
                    context.getFlowContext().setEditable(false);
            }
        }
        else
            macroFlowContext.setEditable(false);

        // With "dataItemForceWrite" set to "true", shared values overwrite fields the user could
        // edit; otherwise only fields the user cannot write are filled.
        boolean forceWrite = "true".equals(macroFlowContext.getNode().getProperty("dataItemForceWrite"));

        Map<String, String> datas = macroInstance.getDatas();
        if (datas != null)
        {
            SystemFormContext formContext = context.getFormContext();
            for (Map.Entry<String, String> entry : datas.entrySet())
            {
                // Array fields get the stored text split on commas; for example, "a,b" gives the
                // values a and b. File lists get the text as their list id.
                for (ComponentData data : formContext.getFormData().getDatas(entry.getKey()))
                {
                    if (formContext.isWritable(data.getFullName()) && !forceWrite)
                        continue;

                    if (data instanceof SimpleComponentData)
                        ((SimpleComponentData) data).setValue(entry.getValue());
                    else if (data instanceof ArrayComponentData)
                        ((ArrayComponentData) data).setValues(entry.getValue().split(","));
                    else if (data instanceof FileListData)
                        ((FileListData) data).setFileListId(entry.getValue());
                }
            }

            //共享宏流程数据到子流程的宏流程数据中
            SystemFormContext macroFormContext = odFlowContext.getFormContext("macro");
            if (macroFormContext != null)
            {
                for (Map.Entry<String, String> entry : datas.entrySet())
                {
                    for (ComponentData data : macroFormContext.getFormData().getDatas(entry.getKey()))
                    {
                        if (macroFormContext.isWritable(data.getFullName()) && !forceWrite)
                            continue;

                        if (data instanceof SimpleComponentData)
                            ((SimpleComponentData) data).setValue(entry.getValue());
                        else if (data instanceof FileListData)
                            ((FileListData) data).setFileListId(entry.getValue());
                    }
                }
            }
        }

        MacroNode macroNode = getMacroNode();
        if (macroNode != null)
        {
            OdFlowPage flowPage = context.getFlowPage();
            context.getFlowPage().setNodeName(macroNode.getNodeName() + " -- " + flowPage.getNodeName0());
        }
    }

    /**
     * Always starts with /ods/macro/flow.js and appends the business's own script after a comma;
     * for example, "/ods/macro/flow.js,/biz.js".
     */
    @Override
    public String getJsFile()
    {
        StringBuilder builder = new StringBuilder("/ods/macro/flow.js");
        MacroBusiness business = getMacroInstance().getBusiness();
        String jsFile = business.getJsFile();
        if (!StringUtils.isEmpty(jsFile))
            builder.append(",").append(jsFile);

        return builder.toString();
    }
}
