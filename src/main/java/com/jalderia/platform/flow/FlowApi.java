package com.jalderia.platform.flow;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.valmiki.flow.Flow;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowInstance;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.FlowService;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.flow.Route;
import net.cyan.valmiki.flow.WorkFlowException;
import net.cyan.valmiki.flow.dao.FlowDao;

/**
 * 流程的公共接口：读取流程定义、加载流程上下文、查找流程的第一步和最后一步、控制流程实例
 */
public final class FlowApi
{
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
        if (flowId == null)
            return null;

        Flow flow = FLOWS.get(flowId);
        if (flow == null)
        {
            FlowInfo flowInfo = getDao().get(FlowInfo.class, flowId);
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
        FLOWS.remove(flowId);
    }

    private static Flow createFlow(String nodes)
    {
        Flow flow = new Flow();
        if (nodes == null)
            return flow;

        boolean first = true;
        for (String line : nodes.split("\\r?\\n"))
        {
            line = line.trim();
            if (line.length() == 0)
                continue;

            String[] parts = line.split(":", 3);
            FlowNode node = new FlowNode();
            node.setNodeId(parts[0].trim());
            node.setNodeName(parts.length > 1 ? parts[1].trim() : parts[0].trim());
            Set<String> nextNodeIds = new HashSet<String>();
            if (parts.length > 2)
            {
                for (String next : parts[2].split(","))
                {
                    if (next.trim().length() > 0)
                        nextNodeIds.add(next.trim());
                }
            }
            node.setNextNodeIds(nextNodeIds);
            flow.addNode(node);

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
        deptIds.add(0);

        return getDao().oqlQuery("select f from FlowInfo f where f.flowTag=:1 and f.deptId in :2 and f.published=1 " +
                "order by f.flowName", flowTag, deptIds);
    }

    public static Long getBodyId(FlowInstance instance)
    {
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

        for (int i = steps.size() - 1; i >= 0; i--)
        {
            if (steps.get(i).isLastStep())
                return steps.get(i).getStepId();
        }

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
     * Sends a message to the receivers of the instance's steps that are not handled yet.
     */
    public static void sendMessageToNoDealSteps(String content, Long instanceId, String url, String type,
                                                SystemFlowDao dao) throws Exception
    {
        Set<String> receivers = new HashSet<String>();
        for (SystemFlowStep step : dao.getStepsByInstanceId(instanceId))
        {
            if (step.getState() < 2 && step.getReceiver() != null && receivers.add(step.getReceiver()))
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
                message.setUrls(url + "?stepId=" + step.getStepId());
                message.setFunction(type);
                message.setFunctionId(step.getStepId().toString());
                message.send();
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

            instance.setState(0);
            instance.setEndTime(null);
            dao.update(instance);

            if (reopenLastStep)
            {
                Long stepId = getLastStepId(instanceId, dao);
                if (stepId != null)
                {
                    SystemFlowStep step = dao.getFlowStep(stepId);
                    step.setState(1);
                    step.setDisposeTime(null);
                    dao.update(step);
                }
            }
        }
    }

    /**
     * A flow context read from the stored instance and step; moving the flow on is the flow
     * engine's part.
     */
    private static class StoredFlowContext extends FlowContext
    {
        private final SystemFlowDao dao;

        private final SystemFlowInstance systemInstance;

        private final SystemFlowStep systemStep;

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
            return flow == null ? null : flow.getNode(systemStep.getNodeId());
        }

        @Override
        public FlowInstance getInstance()
        {
            if (instance == null)
                instance = toFlowInstance(systemInstance);

            return instance;
        }

        @Override
        public FlowStep getStep()
        {
            if (step == null)
                step = toFlowStep(systemStep);

            return step;
        }

        @Override
        public FlowService getService()
        {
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
                            SystemFlowStep s = dao.getFlowStep(Long.valueOf(stepId));
                            if (s == null)
                                throw new WorkFlowException("step " + stepId + " not exists");

                            return toFlowStep(s);
                        }
                        catch (WorkFlowException ex)
                        {
                            throw ex;
                        }
                        catch (Exception ex)
                        {
                            throw new WorkFlowException(ex.getMessage());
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
                            throw new WorkFlowException(ex.getMessage());
                        }
                    }
                };
            }

            return service;
        }
    }

    static FlowInstance toFlowInstance(SystemFlowInstance systemInstance)
    {
        FlowInstance instance = new FlowInstance();
        instance.setInstanceId(String.valueOf(systemInstance.getInstanceId()));
        instance.setTitle(systemInstance.getTitle());
        instance.setState(systemInstance.getState());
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
