package com.jalderia.platform.flow;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.BaseDefaultAction;
import net.cyan.valmiki.flow.Flow;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowInstance;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.FlowService;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.flow.Route;
import net.cyan.valmiki.flow.ScriptContext;
import net.cyan.valmiki.flow.WorkFlowException;
import net.cyan.valmiki.flow.dao.FlowDao;

/**
 * 流程的公共接口：读取流程定义、加载流程上下文、查找流程的第一步和最后一步、控制流程实例
 */
public final class FlowApi
{
    /**
     * Definitions by flow id, shared across threads; an entry stays until refreshFlow removes it.
     */
    private static final Map<Integer, Flow> FLOWS = new ConcurrentHashMap<Integer, Flow>();

    private FlowApi()
    {
    }

    private static GeneralDao getDao() throws Exception
    {
        return Tools.getBean(DefaultSystemFlowDao.class);
    }

    /**
     * The flow definition with the given id, built from its stored nodes and cached; null when
     * there is no such flow.
     */
    public static Flow getFlow(Integer flowId) throws Exception
    {
        // ConcurrentHashMap rejects null keys, so a null id has to return before the lookup.
        if (flowId == null)
            return null;

        Flow flow = FLOWS.get(flowId);
        // Two threads that miss at once both build the flow from the same stored nodes, and the
        // later put replaces the earlier.
        if (flow == null)
        {
            FlowInfo flowInfo = getDao().get(FlowInfo.class, flowId);
            // A missing flow is not cached, so every call looks it up again.
            if (flowInfo == null)
                return null;

            flow = createFlow(flowInfo.getNodes());
            FLOWS.put(flowId, flow);
        }

        return flow;
    }

    /**
     * Drops the cached definition, after a flow was changed.
     */
    public static void refreshFlow(Integer flowId)
    {
        // The id must not be null, since ConcurrentHashMap.remove rejects null keys.
        FLOWS.remove(flowId);
    }

    /**
     * The names of the actions a node may list in its "actions" property.
     */
    private static final Map<String, String> ACTION_NAMES = new java.util.LinkedHashMap<String, String>();

    static
    {
        // The value is the display name used when a node lists an id without "|name"; other ids
        // use the id itself.
        ACTION_NAMES.put("save", "保存");
        ACTION_NAMES.put("send", "发送");
        ACTION_NAMES.put("back", "退回");
        ACTION_NAMES.put("end", "办结");
        ACTION_NAMES.put("sendOut", "发文");
        ACTION_NAMES.put("stop", "终止");
    }

    /**
     * A flow from its text: one node a line, "id:name:next1,next2:property=value;property=value".
     * The first node follows the start. The "actions" property lists the node's actions by id
     * (save, send, back, end, sendOut, stop, or "id|name" for another one; "macro" and
     * "macro:id" stand for the actions of a parallel macro flow); without it a node offers save,
     * send when it has a next node, back when it is not the first, and end when it has no next
     * node. Other properties are the node's, e.g. role (the form's roles), receivers (user ids),
     * components (class names of flow components), autoSend (minutes after which a step on the
     * node is sent on by the automatic job).
     */
    private static Flow createFlow(String nodes)
    {
        Flow flow = new Flow();
        // Null text gives a flow with no nodes and no start route.
        if (nodes == null)
            return flow;

        boolean first = true;
        // Accepts both \n and \r\n line ends.
        for (String line : nodes.split("\\r?\\n"))
        {
            line = line.trim();
            // Skipped lines do not count, so the first real node line still gets the start route.
            if (line.length() == 0 || line.startsWith("#"))
                continue;

            // The limit of 4 keeps any later ':' inside the properties: "a:Draft:b:note=x:y" gives
            // the properties "note=x:y".
            String[] parts = line.split(":", 4);
            FlowNode node = new FlowNode();
            node.setNodeId(parts[0].trim());
            // Without a name part the id is used as the name.
            node.setNodeName(parts.length > 1 ? parts[1].trim() : parts[0].trim());
            // The LinkedHashSet drops repeated next ids and keeps their written order; empty
            // entries such as those from ",," are skipped.
            Set<String> nextNodeIds = new java.util.LinkedHashSet<String>();
            if (parts.length > 2)
            {
                for (String next : parts[2].split(","))
                {
                    if (next.trim().length() > 0)
                        nextNodeIds.add(next.trim());
                }
            }
            node.setNextNodeIds(nextNodeIds);
            if (parts.length > 3)
            {
                for (String property : parts[3].split(";"))
                {
                    int index = property.indexOf('=');
                    // Entries without '=' or with nothing before it are ignored; the value may
                    // itself contain '='.
                    if (index > 0)
                        node.setProperty(property.substring(0, index).trim(), property.substring(index + 1).trim());
                }
            }

            String actions = (String) node.getProperty("actions");
            // An explicit actions property replaces the defaults even when empty, and an empty one
            // gives the node no actions.
            if (actions == null)
            {
                // First node with a next node: "save,send". Middle node: "save,send,back". Last
                // node: "save,back,end". A single node: "save,end".
                actions = "save" + (nextNodeIds.isEmpty() ? "" : ",send") + (first ? "" : ",back") +
                        (nextNodeIds.isEmpty() ? ",end" : "");
            }
            for (String action : actions.split(","))
            {
                action = action.trim();
                if (action.length() == 0)
                    continue;

                // "approve|Approve" gives the id approve and the name Approve.
                int index = action.indexOf('|');
                String actionId = index < 0 ? action : action.substring(0, index);
                String actionName = index < 0 ? ACTION_NAMES.get(actionId) : action.substring(index + 1);
                node.getActions().add(new BaseDefaultAction(actionId, actionName == null ? actionId : actionName));
            }
            flow.addNode(node);

            // Only the first node read gets a start route.
            if (first)
            {
                Route route = new Route();
                route.setNextNodeId(node.getNodeId());
                flow.getStartRoutes().add(route);
                first = false;
            }
        }

        return flow;
    }

    /**
     * The flows of a flow tag that the department may use: its own and those of the authorised
     * departments, published ones only.
     */
    public static List<FlowInfo> getSelectableFlowList(Integer deptId, String flowTag, Collection<Integer> authDeptIds)
            throws Exception
    {
        List<Integer> deptIds = new ArrayList<Integer>();
        if (deptId != null)
            deptIds.add(deptId);
        if (authDeptIds != null)
            deptIds.addAll(authDeptIds);
        // Department 0 is always included, so flows stored under it are offered to every
        // department. It also keeps the in list from ever being empty.
        deptIds.add(0);

        return getDao().oqlQuery("select f from FlowInfo f where f.flowTag=:1 and f.deptId in :2 and f.published=1 " +
                "order by f.flowName", flowTag, deptIds);
    }

    public static Long getBodyId(FlowInstance instance)
    {
        // Going through toString accepts either a number or its text; a non-numeric value throws
        // NumberFormatException.
        Object bodyId = instance.getContextVariable("bodyId");
        return bodyId == null ? null : Long.valueOf(bodyId.toString());
    }

    public static Integer getDeptId(FlowInstance instance)
    {
        Object deptId = instance.getContextVariable("deptId");
        return deptId == null ? null : Integer.valueOf(deptId.toString());
    }

    /**
     * The first step of the instance: the one received first.
     */
    public static Long getFirstStepId(Long instanceId, SystemFlowDao dao) throws Exception
    {
        // The first step in the DAO's order is taken as the first received.
        List<SystemFlowStep> steps = dao.getStepsByInstanceId(instanceId);
        return steps.isEmpty() ? null : steps.get(0).getStepId();
    }

    /**
     * The last step of the instance: the one marked last, else the one received last.
     */
    public static Long getLastStepId(Long instanceId, SystemFlowDao dao) throws Exception
    {
        List<SystemFlowStep> steps = dao.getStepsByInstanceId(instanceId);
        if (steps.isEmpty())
            return null;

        // Searching from the end returns the newest marked step when several are marked last, as
        // after sendTo makes one step per receiver.
        for (int i = steps.size() - 1; i >= 0; i--)
        {
            if (steps.get(i).isLastStep())
                return steps.get(i).getStepId();
        }

        // With no step marked last, the last in the list is used.
        return steps.get(steps.size() - 1).getStepId();
    }

    /**
     * The flow context of a stored step; null when the step does not exist.
     */
    public static FlowContext loadContext(Long stepId, SystemFlowDao dao) throws Exception
    {
        if (stepId == null)
            return null;

        SystemFlowStep step = dao.getFlowStep(stepId);
        if (step == null)
            return null;

        // A step whose instance is gone also gives null.
        SystemFlowInstance instance = dao.getFlowInstance(step.getInstanceId());
        if (instance == null)
            return null;

        return new StoredFlowContext(dao, instance, step);
    }

    public static FlowController getController(Long instanceId, SystemFlowDao dao)
    {
        return new FlowController(instanceId, dao);
    }

    /**
     * Sends a message (by the online methods) from the sender to the receivers of the instance's steps that are not
     * handled yet.
     */
    public static void sendMessageToNoDealSteps(String content, Long instanceId, String url, String type,
                                                Integer sender, SystemFlowDao dao) throws Exception
    {
        // Each receiver gets at most one message even with several open steps. Non-user receivers
        // are recorded here as well.
        Set<String> receivers = new HashSet<String>();
        for (SystemFlowStep step : dao.getStepsByInstanceId(instanceId))
        {
            // States below 3 are not yet handled; 3 is handled, as set by end and sendTo.
            if (step.getState() < 3 && step.getReceiver() != null && receivers.add(step.getReceiver()))
            {
                Integer userId;
                try
                {
                    userId = Integer.valueOf(step.getReceiver());
                }
                catch (NumberFormatException ex)
                {
                    // Receivers that are no user (a department "@id" or a name "$name") get no
                    // message.
                    continue;
                }

                Message message = new Message();
                message.setUserId(userId);
                message.setContent(content);
                // The step id is appended as a query, so url is expected to have no query of its
                // own. For example, "/flow/show" and step 15 give "/flow/show?stepId=15".
                message.setUrls(url + "?stepId=" + step.getStepId());
                message.setFunction(type);
                message.setFunctionId(step.getStepId().toString());
                message.setSender(sender);
                message.setMethods(Message.getOnlineMethods());
                message.send();

                // the notification is recorded on the step's group (PFFLOWSTEPNOTIFY)
                FlowStepNotify notify = new FlowStepNotify();
                notify.setGroupId(step.getGroupId());
                notify.setInstanceId(instanceId);
                notify.setUserId(sender);
                notify.setMessage(content);
                notify.setSendTime(new Date());
                notify.setToUsers(step.getReceiverName());
                dao.add(notify);
            }
        }
    }

    /**
     * Controls a whole flow instance.
     */
    public static class FlowController
    {
        private final Long instanceId;

        private final SystemFlowDao dao;

        FlowController(Long instanceId, SystemFlowDao dao)
        {
            this.instanceId = instanceId;
            this.dao = dao;
        }

        /**
         * Cancels the ending of the instance: it is running again and its last step is no longer
         * handled.
         */
        public void cancelInstance(String reason, boolean reopenLastStep) throws Exception
        {
            SystemFlowInstance instance = dao.getFlowInstance(instanceId);
            if (instance == null)
                return;

            // State 0 is running. The end time is reset with Null.Timestamp, as cancelSend does
            // for the dispose time.
            instance.setState(0);
            instance.setEndTime(net.cyan.commons.util.Null.Timestamp);
            dao.update(instance);

            // Without reopenLastStep only the instance changes, and every step stays handled.
            if (reopenLastStep)
            {
                // This is the step marked last, or else the newest one (see getLastStepId).
                Long stepId = getLastStepId(instanceId, dao);
                if (stepId != null)
                {
                    SystemFlowStep step = dao.getFlowStep(stepId);
                    // State 2 means received but not handled, so the step can be worked on again.
                    step.setState(2);
                    step.setDisposeTime(net.cyan.commons.util.Null.Timestamp);
                    dao.update(step);
                }
            }
        }
    }

    /**
     * A flow context over the stored instance and step: the engine's view of them, and the
     * operations that move the flow on, stored through the flow DAO.
     */
    private static class StoredFlowContext extends FlowContext
    {
        private final SystemFlowDao dao;

        private final SystemFlowInstance systemInstance;

        private final SystemFlowStep systemStep;

        /**
         * One script context per flow context, kept across calls.
         */
        private final ScriptContext scriptContext = new ScriptContext();

        private FlowInstance instance;

        private FlowStep step;

        private FlowService service;

        StoredFlowContext(SystemFlowDao dao, SystemFlowInstance systemInstance, SystemFlowStep systemStep)
        {
            this.dao = dao;
            this.systemInstance = systemInstance;
            this.systemStep = systemStep;
        }

        @Override
        public Flow getFlow()
        {
            try
            {
                // getFlow cannot throw checked exceptions here, so lookup failures are rethrown
                // unchecked.
                return FlowApi.getFlow(systemInstance.getFlowId());
            }
            catch (Exception ex)
            {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public FlowNode getNode()
        {
            Flow flow = getFlow();
            // Null when the flow is gone or the step's node id is missing from the current
            // definition.
            return flow == null ? null : flow.getNode(systemStep.getNodeId());
        }

        @Override
        public FlowInstance getInstance()
        {
            // Built once from the stored instance. Later changes are made to this copy and reach
            // storage through save or the DAO.
            if (instance == null)
                instance = toFlowInstance(systemInstance);

            return instance;
        }

        @Override
        public FlowStep getStep()
        {
            // Built once from the stored step; accept, end, sendTo and cancelSend change this
            // copy.
            if (step == null)
                step = toFlowStep(systemStep);

            return step;
        }

        @Override
        public ScriptContext getScriptContext()
        {
            return scriptContext;
        }

        @Override
        public FlowService getService()
        {
            // Created on first use and kept for the life of this context.
            if (service == null)
            {
                service = new FlowService()
                {
                    @Override
                    public FlowDao getDao()
                    {
                        return dao;
                    }

                    @Override
                    public FlowStep getStep(String stepId) throws WorkFlowException
                    {
                        try
                        {
                            // A non-numeric step id throws NumberFormatException, which ends up as
                            // a WorkFlowException below.
                            SystemFlowStep s = dao.getFlowStep(Long.valueOf(stepId));
                            if (s == null)
                                throw new WorkFlowException("step " + stepId + " not exists");

                            return toFlowStep(s);
                        }
                        catch (WorkFlowException ex)
                        {
                            // Rethrown as it is, so the not-found message is not wrapped a second
                            // time.
                            throw ex;
                        }
                        catch (Exception ex)
                        {
                            throw new WorkFlowException(ex.getMessage(), ex);
                        }
                    }

                    @Override
                    public List<FlowStep> getAllSteps() throws WorkFlowException
                    {
                        try
                        {
                            List<FlowStep> steps = new ArrayList<FlowStep>();
                            for (SystemFlowStep s : dao.getStepsByInstanceId(systemInstance.getInstanceId()))
                                steps.add(toFlowStep(s));

                            return steps;
                        }
                        catch (Exception ex)
                        {
                            throw new WorkFlowException(ex.getMessage(), ex);
                        }
                    }
                };
            }

            return service;
        }

        /**
         * The node's actions while the step is not handled; none after.
         */
        @Override
        public List<Action> getExecutableActions(Object page) throws Exception
        {
            FlowNode node = getNode();
            // No actions when the node is gone, the step is handled, or the instance is not
            // running (any state other than 0).
            if (node == null || getStep().getState() >= 3 || systemInstance.getState() != 0)
                return new ArrayList<Action>();

            return new ArrayList<Action>(node.getActions());
        }

        /**
         * Actions without a route are carried out by the page and its extensions; the engine has
         * nothing more to do for them.
         */
        @Override
        public Object executeAction(String actionId) throws Exception
        {
            return null;
        }

        /**
         * Receives the step (state 2); false when it is handled already (state 3).
         */
        @Override
        public boolean accept() throws Exception
        {
            FlowStep step = getStep();
            // A handled step cannot be received again.
            if (step.getState() >= 3)
                return false;

            // Only states below 2 move to 2, so receiving twice keeps the first accept time.
            if (step.getState() < 2)
            {
                step.setState(2);
                step.setAcceptTime(new Date());
                dao.updateStep(step);
            }

            return true;
        }

        @Override
        public void save() throws Exception
        {
            dao.updateInstance(getInstance());
            dao.updateStep(getStep());
        }

        @Override
        public void updateStep() throws Exception
        {
            dao.updateStep(getStep());
        }

        /**
         * Ends the flow: the step is handled, the steps still waiting end and the instance is
         * closed.
         */
        @Override
        public void end() throws Exception
        {
            Date now = new Date();
            // Every open step of the instance, parallel ones included, is closed with the same
            // time.
            for (SystemFlowStep s : dao.getStepsByInstanceId(systemInstance.getInstanceId()))
            {
                if (s.getState() < 3)
                {
                    s.setState(3);
                    s.setDisposeTime(now);
                    dao.update(s);
                }
            }

            // The loop above closed the stored row if it was open; here only the cached copy is
            // brought in line.
            getStep().setState(3);
            getStep().setDisposeTime(now);

            // State 1 marks the instance ended, and cancelInstance sets it back to 0.
            systemInstance.setState(1);
            systemInstance.setEndTime(now);
            dao.update(systemInstance);
            getInstance().setState(1);
        }

        /**
         * Sends the flow on: the step is handled and each receiver gets a new step on the target
         * node; the receivers' step and group ids are set.
         */
        @Override
        public Object sendTo(Map<String, List<List<NodeReceiver>>> receivers, String actionId) throws Exception
        {
            // Sending a handled step again stops here, before any new step is made.
            if (getStep().getState() >= 3)
                throw new NoErrorException("platform.flow.stepDealed");

            Date now = new Date();
            List<String> stepIds = new ArrayList<String>();
            Flow flow = getFlow();

            for (Map.Entry<String, List<List<NodeReceiver>>> entry : receivers.entrySet())
            {
                // A target node missing from the definition still gets steps. They are named by
                // the node id and get no auto send.
                FlowNode node = flow == null ? null : flow.getNode(entry.getKey());
                // Each inner list is one group whose receivers share a group id. Two groups of two
                // receivers give four steps under two group ids.
                for (List<NodeReceiver> group : entry.getValue())
                {
                    Long groupId = dao.createStepGroupId();
                    for (NodeReceiver receiver : group)
                    {
                        SystemFlowStep next = dao.newFlowStep();
                        next.setStepId(dao.createStepId());
                        next.setPreStepId(systemStep.getStepId());
                        // The top step id is passed on unchanged from the sending step.
                        next.setTopStepId(systemStep.getTopStepId());
                        next.setGroupId(groupId);
                        next.setInstanceId(systemInstance.getInstanceId());
                        next.setNodeId(entry.getKey());
                        next.setNodeName(node == null ? entry.getKey() : node.getNodeName());
                        next.setReceiver(receiver.getReceiver());
                        next.setReceiverName(receiver.getReceiverName());
                        Object deptId = receiver.getProperty("deptId");
                        // deptId is optional, but when present it must be numeric.
                        if (deptId != null)
                            next.setDeptId(Integer.valueOf(deptId.toString()));
                        next.setSourceName(systemStep.getReceiverName());
                        // New steps start unreceived (0) and marked last, so the send can be taken
                        // back until one of them is received.
                        next.setState(0);
                        next.setReceiveTime(now);
                        next.setShowTime(now);
                        next.setLastStep(true);
                        dao.add(next);
                        addAutoSend(node, next, now);

                        // The new ids are written into the caller's receiver objects, so whoever
                        // holds the map afterwards can see which step each receiver got.
                        receiver.setStepId(next.getStepId().toString());
                        receiver.setGroupId(groupId.toString());
                        stepIds.add(next.getStepId().toString());
                    }
                }
            }

            // The sending step is closed only after all new steps exist.
            FlowStep step = getStep();
            step.setState(3);
            step.setDisposeTime(now);
            dao.updateStep(step);

            // The last-step flag is not part of FlowStep, so it is cleared on a freshly loaded
            // stored row.
            SystemFlowStep stored = dao.getFlowStep(systemStep.getStepId());
            stored.setLastStep(false);
            dao.update(stored);

            // The new step ids in the order they were made. An empty map gives an empty list, and
            // the step is still closed.
            return stepIds;
        }

        /**
         * A step on a node with an "autoSend" property (minutes) is sent on by the automatic job
         * (FlowStepAutoJob) once that time has passed.
         */
        private void addAutoSend(FlowNode node, SystemFlowStep step, Date now) throws Exception
        {
            Object minutes = node == null ? null : node.getProperty("autoSend");
            // A blank or absent value means no auto send; a non-numeric value throws
            // NumberFormatException.
            if (minutes == null || minutes.toString().trim().isEmpty())
                return;

            FlowStepAutoSend autoSend = new FlowStepAutoSend();
            autoSend.setStepId(step.getStepId());
            // Minutes to milliseconds: autoSend=30 gives now + 30 × 60000 = now + 1,800,000 ms.
            autoSend.setSendTime(new Date(now.getTime() + Long.parseLong(minutes.toString().trim()) * 60000L));
            autoSend.setSent(false);
            autoSend.setFlowTag(systemInstance.getFlowTag());
            autoSend.setReceiveTime(now);
            autoSend.setInstanceId(systemInstance.getInstanceId());
            try
            {
                // Only a numeric receiver is stored as the user, and the name is set only together
                // with it.
                autoSend.setUserId(Integer.valueOf(step.getReceiver()));
                autoSend.setUserName(step.getReceiverName());
            }
            catch (NumberFormatException ex)
            {
                // a receiver that is no user: the job's user sends it
            }
            dao.add(autoSend);
        }

        /**
         * Sending can be taken back while no receiver took the steps it made.
         */
        @Override
        public boolean isCancelSendable() throws Exception
        {
            // Only a handled step has a send that can be taken back.
            if (getStep().getState() != 3)
                return false;

            boolean sent = false;
            for (SystemFlowStep s : dao.getStepsByInstanceId(systemInstance.getInstanceId()))
            {
                // The steps made by this send are those whose previous step is this one.
                if (systemStep.getStepId().equals(s.getPreStepId()))
                {
                    // Any of them that has been received or moved further blocks the cancel.
                    if (s.getState() != 0)
                        return false;
                    sent = true;
                }
            }

            // False when the step was handled without making steps, as by end.
            return sent;
        }

        @Override
        public boolean isCancelSendableWithoutAccept() throws Exception
        {
            return isCancelSendable();
        }

        /**
         * Takes the sending back: the steps it made are deleted and the step waits again.
         */
        @Override
        public Object cancelSend() throws Exception
        {
            // Returns Boolean false rather than throwing when the send can no longer be taken
            // back.
            if (!isCancelSendable())
                return false;

            for (SystemFlowStep s : dao.getStepsByInstanceId(systemInstance.getInstanceId()))
            {
                if (systemStep.getStepId().equals(s.getPreStepId()))
                    dao.delete(s);
            }

            // Reloaded so that the stored last-step flag, which sendTo cleared, is set again.
            SystemFlowStep stored = dao.getFlowStep(systemStep.getStepId());
            stored.setState(2);
            stored.setDisposeTime(net.cyan.commons.util.Null.Timestamp);
            stored.setLastStep(true);
            dao.update(stored);

            getStep().setState(2);
            // In memory the dispose time is null; storage gets Null.Timestamp.
            getStep().setDisposeTime(null);

            return true;
        }
    }

    static FlowInstance toFlowInstance(SystemFlowInstance systemInstance)
    {
        FlowInstance instance = new FlowInstance();
        // String.valueOf turns a null id into the text "null".
        instance.setInstanceId(String.valueOf(systemInstance.getInstanceId()));
        instance.setTitle(systemInstance.getTitle());
        instance.setState(systemInstance.getState());
        // getBodyId and getDeptId read these variables back, which is why they parse through
        // toString.
        instance.setContextVariable("bodyId", systemInstance.getBodyId());
        instance.setContextVariable("deptId", systemInstance.getDeptId());
        instance.setContextVariable("flowTag", systemInstance.getFlowTag());

        return instance;
    }

    static FlowStep toFlowStep(SystemFlowStep systemStep)
    {
        FlowStep step = new FlowStep();
        step.setStepId(String.valueOf(systemStep.getStepId()));
        step.setGroupId(systemStep.getGroupId() == null ? null : systemStep.getGroupId().toString());
        if (systemStep.getPreStepId() != null)
        {
            List<String> preStepIds = new ArrayList<String>();
            // A stored step has at most one previous step, so this list holds one id or is left
            // unset.
            preStepIds.add(systemStep.getPreStepId().toString());
            step.setPreStepIds(preStepIds);
        }
        step.setNodeId(systemStep.getNodeId());
        step.setNodeName(systemStep.getNodeName());
        step.setReceiver(systemStep.getReceiver());
        step.setReceiverName(systemStep.getReceiverName());
        step.setState(systemStep.getState());
        step.setAcceptTime(systemStep.getAcceptTime());
        step.setDisposeTime(systemStep.getDisposeTime());

        return step;
    }
}
