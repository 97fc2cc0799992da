/*
 * Stores workflow instances and steps for the flow engine in entity classes chosen by the subclass
 * constructor. All instance, step and group ids come from one static counter, so they are unique
 * across kinds within a running application. Queries build OQL text from the entity class name.
 * The engine's step and instance objects are written back by loading the stored row, copying only
 * selected fields and updating it. When the stored row is missing, those updates silently do
 * nothing.
 */
package com.jalderia.platform.flow;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.valmiki.flow.FlowInstance;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.flow.dao.FlowDao;

/**
 * 流程引擎的存储：流程实例和步骤保存在子类指定的实体类（即表）中
 */
public abstract class SystemFlowDao extends GeneralDao implements FlowDao
{
    /**
     * Ids are the start time in milliseconds times 1000 plus a running number, unique within the
     * running application and increasing across restarts.
     */
    private static final AtomicLong ID = new AtomicLong(System.currentTimeMillis() * 1000L);

    /**
     * Both classes are used to create new rows by reflection and to name the entity in OQL
     * queries.
     */
    private final Class<? extends SystemFlowInstance> instanceClass;

    private final Class<? extends SystemFlowStep> stepClass;

    public SystemFlowDao(Class<? extends SystemFlowInstance> instanceClass, Class<? extends SystemFlowStep> stepClass)
    {
        this.instanceClass = instanceClass;
        this.stepClass = stepClass;
    }

    public Class<? extends SystemFlowInstance> getInstanceClass()
    {
        return instanceClass;
    }

    public Class<? extends SystemFlowStep> getStepClass()
    {
        return stepClass;
    }

    /**
     * Shared by all DAO instances and all id kinds. For example, a counter started at
     * 1700000000000 ms begins at 1700000000000000, so the first id is 1700000000000001.
     */
    public static Long createId()
    {
        return ID.incrementAndGet();
    }

    public Long createStepId()
    {
        return createId();
    }

    public Long createStepGroupId()
    {
        return createId();
    }

    public Long createInstanceId()
    {
        return createId();
    }

    public SystemFlowInstance newFlowInstance() throws Exception
    {
        // The entity class needs a no-argument constructor; otherwise reflection throws here.
        return instanceClass.getDeclaredConstructor().newInstance();
    }

    public SystemFlowStep newFlowStep() throws Exception
    {
        return stepClass.getDeclaredConstructor().newInstance();
    }

    public SystemFlowInstance getFlowInstance(Long instanceId) throws Exception
    {
        return get(instanceClass, instanceId);
    }

    public SystemFlowStep getFlowStep(Long stepId) throws Exception
    {
        return oqlQueryFirst("select s from " + stepClass.getName() + " s where s.stepId=:1", stepId);
    }

    public List<SystemFlowStep> getStepsByInstanceId(Long instanceId) throws Exception
    {
        // Ordered by receive time, so the earliest received step comes first.
        return oqlQuery("select s from " + stepClass.getName() + " s where s.instanceId=:1 order by s.receiveTime",
                instanceId);
    }

    /**
     * Deletes a step.
     */
    public void deleteStep(String stepId) throws Exception
    {
        // The id arrives as text and is parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException before any delete.
        executeOql("delete from " + stepClass.getName() + " where stepId=:1", Long.valueOf(stepId));
    }

    /**
     * Copies the engine's view of a step (receiver, state and times) onto the stored step; fields
     * the engine step leaves empty are kept.
     */
    public void updateStep(FlowStep step) throws Exception
    {
        // A missing stored step is not an error; nothing is written.
        SystemFlowStep stored = getFlowStep(Long.valueOf(step.getStepId()));
        if (stored == null)
            return;

        if (step.getReceiver() != null)
            stored.setReceiver(step.getReceiver());
        if (step.getReceiverName() != null)
            stored.setReceiverName(step.getReceiverName());
        if (step.getNodeId() != null)
            stored.setNodeId(step.getNodeId());
        if (step.getNodeName() != null)
            stored.setNodeName(step.getNodeName());
        if (step.getAcceptTime() != null)
            stored.setAcceptTime(step.getAcceptTime());
        if (step.getDisposeTime() != null)
            stored.setDisposeTime(step.getDisposeTime());
        // The state is always copied, while the fields above are copied only when not null.
        stored.setState(step.getState());

        update(stored);
    }

    /**
     * Copies the engine's title and state onto the stored instance.
     */
    public void updateInstance(FlowInstance instance) throws Exception
    {
        // A missing stored instance is ignored, as in updateStep.
        SystemFlowInstance stored = getFlowInstance(Long.valueOf(instance.getInstanceId()));
        if (stored == null)
            return;

        if (instance.getTitle() != null)
            stored.setTitle(instance.getTitle());
        stored.setState(instance.getState());

        update(stored);
    }
}
