package com.jalderia.ods.flow;

import com.jalderia.platform.flow.SystemFlowDao;
import com.jalderia.platform.flow.SystemFlowStep;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.annotation.AnnotationDescription;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.Entity;

/**
 * 公文流程的流程引擎存储，并维护按办理人查询的步骤表
 */
public abstract class OdSystemFlowDao extends SystemFlowDao
{
    /**
     * This field is static and injected. getInstance throws NullPointerException until the
     * provider has been set.
     */
    @Inject
    private static Provider<OdSystemFlowDao> daoProvider;

    /**
     * On a ConcurrentHashMap, computeIfAbsent runs the generator at most once per year, even with
     * concurrent callers. So each year class is defined only once.
     */
    private static final Map<Integer, Class<? extends OdFlowStepQ>> STEP_Q_CLASSES =
            new ConcurrentHashMap<Integer, Class<? extends OdFlowStepQ>>();

    private static final Map<Integer, Class<? extends OdFlowStepD>> STEP_D_CLASSES =
            new ConcurrentHashMap<Integer, Class<? extends OdFlowStepD>>();

    public OdSystemFlowDao()
    {
        super(OdSystemFlowInstance.class, OdSystemFlowStep.class);
    }

    public static OdSystemFlowDao getInstance()
    {
        return daoProvider.get();
    }

    /**
     * The step query class of a year's history table, ODFLOWSTEPQ_year, made once.
     */
    public static Class<? extends OdFlowStepQ> createStepQClass(int year) throws Exception
    {
        // For year N, this gives class com.jalderia.ods.flow.OdFlowStepQ_N on table ODFLOWSTEPQ_N.
        return STEP_Q_CLASSES.computeIfAbsent(year, y -> createYearClass(OdFlowStepQ.class, "ODFLOWSTEPQ_" + y));
    }

    /**
     * The step department class of a year's history table, ODFLOWSTEPD_year, made once.
     */
    public static Class<? extends OdFlowStepD> createStepDClass(int year) throws Exception
    {
        return STEP_D_CLASSES.computeIfAbsent(year, y -> createYearClass(OdFlowStepD.class, "ODFLOWSTEPD_" + y));
    }

    private static <T> Class<? extends T> createYearClass(Class<T> base, String table)
    {
        // The annotation repeats the base's key, so every year table is keyed by stepId like the
        // base table.
        AnnotationDescription entity = AnnotationDescription.Builder.ofType(Entity.class)
                .define("table", table)
                .defineArray("keys", "stepId")
                .build();

        try
        {
            // The class is defined in the package of its base, through a lookup of that package.
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(base, MethodHandles.lookup());
            // The class name ends with the text after the last '_' of the table, which is the
            // year. A class loaded through a Lookup must be in the lookup class's package, which
            // is why the lookup is of the base.
            return new ByteBuddy()
                    .subclass(base)
                    .name(base.getName() + "_" + table.substring(table.lastIndexOf('_') + 1))
                    .annotateType(entity)
                    .make()
                    .load(base.getClassLoader(), ClassLoadingStrategy.UsingLookup.of(lookup))
                    .getLoaded();
        }
        catch (IllegalAccessException ex)
        {
            // privateLookupIn throws this when the base's package cannot be reached. It is
            // rethrown unchecked because the computeIfAbsent function may not throw checked
            // exceptions.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Rebuilds the query rows of an instance's steps: one row a step, for the user who receives
     * it, with the instance's state. The instance's row stays locked until the rebuild is
     * committed, so that a send and RefreshStepQJob rebuilding one instance at once do so in turn.
     */
    @Transactional
    public void refreshStepQ(Long instanceId) throws Exception
    {
        lock(OdFlowInstance.class, instanceId);
        OdFlowInstance instance = get(OdFlowInstance.class, instanceId);
        // A missing instance or state is stored as 0, the same value as the first state's ordinal.
        int instanceState = instance == null || instance.getState() == null ? 0 : instance.getState().ordinal();

        List<SystemFlowStep> steps = getStepsByInstanceId(instanceId);
        // The rows are deleted and added again rather than updated, so a step that is gone from
        // the engine also loses its row.
        executeOql("delete from OdFlowStepQ where instanceId=:1", instanceId);
        for (SystemFlowStep step : steps)
        {
            OdFlowStepQ stepQ = new OdFlowStepQ();
            stepQ.setStepId(step.getStepId());
            stepQ.setGroupId(step.getGroupId());
            stepQ.setInstanceId(instanceId);
            stepQ.setUserId(toUserId(step.getReceiver()));
            stepQ.setDeptId(step.getDeptId());
            stepQ.setNodeName(step.getNodeName());
            stepQ.setSourceName(step.getSourceName());
            stepQ.setState(step.getState());
            stepQ.setInstanceState(instanceState);
            stepQ.setHidden(step.isHidden());
            stepQ.setReceiveTime(step.getReceiveTime());
            stepQ.setDisposeTime(step.getDisposeTime());
            add(stepQ);
        }
    }

    /**
     * The user id of a receiver; null for receivers that are no user ("@dept", "$name").
     */
    private static Integer toUserId(String receiver)
    {
        if (receiver == null)
            return null;

        try
        {
            // Only receivers that parse as an int are users. For example, "1024" gives 1024, while
            // "@12" gives null.
            return Integer.valueOf(receiver);
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }
}
