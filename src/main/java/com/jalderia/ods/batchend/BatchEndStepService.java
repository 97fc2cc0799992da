/*
 * Ends one flow step of a batch end in a transaction, and closes its flow instance once no step is
 * left in a pending state. endStepAndAfter first calls endStep to write the end state to the
 * SystemFlowStep, OdFlowStepQ and OdFlowStepD records. It then loads all steps of the instance,
 * clears group waits when the end state is the deal state, and calls updateInstance to close the
 * instance records and the linked ReceiveBase. Each change adds the prior state to one of the
 * lists the caller passes in, as BatchEndLog* records. getDao loads the DAO for dbName on first
 * use and caches it.
 */
package com.jalderia.ods.batchend;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceQ;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowStepD;
import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.flow.SystemFlowStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;

/**
 * 批量办阅时，针对每个步骤的操作
 */
public class BatchEndStepService
{
    /**
     * Loaded once by getDao for the dbName set at that time and reused afterwards; a later change
     * of dbName does not reload it.
     */
    private BatchEndLogDao dao;

    /**
     * 数据库的名称
     */
    private String dbName;

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    protected BatchEndLogDao getDao() throws Exception
    {
        // Looks up the DAO bean for dbName on the first call only.
        if (dao == null)
            dao = Tools.getBean(BatchEndLogDao.class, dbName);

        return dao;
    }


    /**
     * <p>
     *   对该步骤进行办结操作，记录到关于步骤的所有表中（办结操作只针对ODFlowSteQ、ODFlowStepD、SystemFlowStep的操作）
     * </p>
     * <p>
     *     记录到步骤表中：
     *   {@link BatchEndLogStep}/{@link BatchEndLogStepD}/{@link BatchEndLogStepQ}
     * </p>
     *
     * @param dbName 数据库的名称
     * @param step 步骤
     * @param endState 该步骤的办理后状态
     * @param steps 记录步骤表FlowStep被修改的步骤ID、原状态
     * @param stepQs 记录步骤表{@link OdFlowStepQ}被修改的步骤ID、原状态
     * @param stepDs 记录步骤表{@link OdFlowStepD}被修改的步骤ID、原状态
     * @param instanceQs 流程实例
     * @param instances 流程通用实例
     * @param instanceOds 标准文实例
     * @param receiveBases 交换件
     *
     * @return 处理成功返回true
     * @throws Exception 处理失败，该步骤的修改已回滚
     */
    @Transactional
    public boolean endStepAndAfter(String dbName, OdFlowStepQ step, int endState, List<BatchEndLogStep> steps,
                                   List<BatchEndLogStepQ> stepQs, List<BatchEndLogStepD> stepDs, List<BatchEndLogInstanceQ> instanceQs,
                                   List<BatchEndLogInstance> instances, List<BatchEndLogInstanceOd> instanceOds, List<BatchEndLogReceiveBase> receiveBases)
            throws Exception
    {
        try
        {
            // Set before any getDao call, so a DAO not yet loaded is looked up for this database.
            this.dbName = dbName;
            // 对该步骤进行处理
            endStep(step, endState, steps, stepQs, stepDs);

            // The steps are loaded after endStep has written the new state, and the checks below
            // use them.
            Long instanceId = step.getInstanceId();
            List<SystemFlowStep> stepList = getDao().getStepsByInstanceId(instanceId);

            // Integer.equals boxes endState, so this compares values. Only the deal state (3)
            // clears group waits; a read end skips updateGroup.
            if(getDealState().equals(endState))
                updateGroup(stepList, step.getGroupId());

            // 流程实例后续处理
            updateInstance(stepList, instanceId, instanceQs, instances, instanceOds, receiveBases);
            return true;
        }
        catch (Exception e)
        {
            // The failure is logged and thrown on, so the transaction rolls back this step's changes;
            // the caller counts the step as failed and goes on with the others in the batch.
            Tools.log(dbName + "节点，办结步骤失败，stepId：" + step.getStepId(), e);
            throw e;
        }
    }

    /**
     * 将批量办阅的步骤的状态修改
     *  - 修改SystemFlowStep、ODFlowStepD、ODFlowStepQ表中对应实体的state，并保存ODFlowInstance
     *
     * @param step 批量办阅的步骤
     * @param endState 该步骤的办结状态
     * @param steps 记录步骤表FlowStep被修改的步骤ID、原状态
     * @param stepQs 记录步骤表{@link OdFlowStepQ}被修改的步骤ID、原状态
     * @param stepDs 记录步骤表{@link OdFlowStepD}被修改的步骤ID、原状态
     * @throws Exception 事务中的异常
     */
    private void endStep(OdFlowStepQ step, int endState, List<BatchEndLogStep> steps, List<BatchEndLogStepQ> stepQs,
                         List<BatchEndLogStepD> stepDs) throws Exception
    {
        // One timestamp serves every table changed for this step.
        Date endTime = new Date();

        // The prior state is read from the passed OdFlowStepQ object before any update, and the
        // same value is logged for both the SystemFlowStep and OdFlowStepQ rows.
        int beforeState = step.getState();
        Long stepId = step.getStepId();

        // 对该步骤进行结束
        // 修改 SystemFlowStep 的状态，ODFlowStepQ 的状态
        getDao().endSystemFlowStep(stepId, endState, endTime);
        getDao().endOdFlowStepQ(stepId, endState, endTime);

        // A step may have no OdFlowStepD row; only an existing row is changed and logged, with its
        // own prior state.
        OdFlowStepD d = getDao().load(OdFlowStepD.class, stepId);
        if (!Null.isNull(d))
        {
            Integer beforeState0 = d.getState();
            d.setState(endState);
            getDao().save(d);
            stepDs.add(new BatchEndLogStepD(stepId, beforeState0));
        }

        steps.add(new BatchEndLogStep(stepId, beforeState));
        stepQs.add(new BatchEndLogStepQ(stepId, beforeState));

        // 保存流程实例对应记录
        OdFlowInstance instance = getDao().load(OdFlowInstance.class, step.getInstanceId());
        if (!Null.isNull(instance))
        {
            getDao().save(instance);
        }
    }

    /**
     * 同一节点（流程设计中的步骤）下的两个步骤，需要同时办理，如果这两个步骤中的一个步骤办结（批量办阅），那么需要更新另一个步骤的WaitForGroup字段
     *
     * @param stepList 该实例下所有的步骤
     * @param groupId 被修改的步骤的所属组id
     * @throws Exception 事务中的异常
     */
    private void updateGroup(List<SystemFlowStep> stepList, Long groupId) throws Exception
    {
        // Null or 0 means the step is in no group, so no step waits on it.
        if(groupId == null || groupId == 0)
            return;

        //筛选出等待该组的步骤
        List<SystemFlowStep> groupStepList = stepList.stream().filter(i ->
                StringUtils.isNotEmpty(i.getWaitForGroup()) && i.getWaitForGroup().contains(groupId + "")).collect(Collectors.toList());

        for(SystemFlowStep flowStep : groupStepList)
        {
            // waitForGroup holds group ids separated by commas. For example, "5,8" minus group 5
            // becomes "8" and is written back, while "5" alone leaves an empty list, so the
            // one-argument updateWaitForGroup is called instead.
            String[] split = flowStep.getWaitForGroup().split(",");
            List<String> split0 =new ArrayList<>(Arrays.asList(split));
            // remove drops only the first equal entry, and it returns false when the id matched
            // only as part of another id; in that case nothing is written.
            if(split0.remove(groupId + ""))
            {
                if(split0.size() == 0)
                    getDao().updateWaitForGroup(flowStep.getStepId());
                else
                    getDao().updateWaitForGroup(String.join(",", split0), flowStep.getStepId());
            }
        }
    }


    /**
     * 流程实例后续处理
     * <p>
     *  - 如果一个实例没有处于未办理状态的步骤，那么该实例的状态也改成办结，修改
     *      <ul>
     *          <li>ODFlowInstanceQ的状态。</li>
     *          <li>SystemFlowInstance的状态。</li>
     *          <li>ODFlowInstance的状态。</li>
     *          <li>ReceiveBase的状态。</li>
     *      </ul>
     * </p>
     * <p>
     *     记录到实例表中：
     *   {@link BatchEndLogInstance}/{@link BatchEndLogInstanceOd}/{@link BatchEndLogInstanceQ}/{@link BatchEndLogReceiveBase}
     * </p>
     *
     * @param stepList 该实例对应的步骤集合
     * @param instanceId 待修改的实例id
     * @param instanceQs 流程实例，用于日志
     * @param instances 流程通用实例，用于日志
     * @param instanceOds 标准文实例，用于日志
     * @param receiveBases 交换件主表，用于日志
     */
    private void updateInstance(List<SystemFlowStep> stepList, Long instanceId,
                                List<BatchEndLogInstanceQ> instanceQs, List<BatchEndLogInstance> instances, List<BatchEndLogInstanceOd> instanceOds, List<BatchEndLogReceiveBase> receiveBases) throws Exception
    {
        // getNoDealState returns Integer[] so that Arrays.asList gives a list of states; an int[]
        // would become a one-element list whose contains never matches a state.
        List<Integer> states = Arrays.asList(getNoDealState());
        long count = stepList.stream().filter(i ->states.contains(i.getState())).count();

        //如果所有的步骤都办结,实例的状态也需要更新
        if(count == 0)
        {
            // One end time is shared by all instance records closed here.
            Date endTime = new Date();

            // 多办事流程实例
            OdFlowInstanceQ instanceQ = getDao().load(OdFlowInstanceQ.class, instanceId);
            if(!Null.isNull(instanceQ))
            {
                // Enum states are logged by ordinal, which matches the int state of
                // SystemFlowInstance, set below to closed.ordinal().
                int beforeState = instanceQ.getState().ordinal();
                instanceQ.setState(OdFlowInstanceState.closed);
                instanceQ.setEndTime(endTime);

                getDao().save(instanceQ);
                instanceQs.add(new BatchEndLogInstanceQ(instanceId, beforeState));
            }

            // 流程通用实例
            SystemFlowInstance instance = getDao().load(SystemFlowInstance.class, instanceId);
            if (!Null.isNull(instance))
            {
                int beforeState = instance.getState();

                instance.setState(OdFlowInstanceState.closed.ordinal());
                instance.setEndTime(endTime);

                getDao().save(instance);
                instances.add(new BatchEndLogInstance(instanceId, beforeState));
            }

            // 标准文实例
            OdFlowInstance instanceOd = getDao().load(OdFlowInstance.class, instanceId);
            if(!Null.isNull(instanceOd))
            {
                int beforeState = instanceOd.getState().ordinal();

                instanceOd.setState(OdFlowInstanceState.closed);
                instanceOd.setEndTime(endTime);

                getDao().save(instanceOd);
                instanceOds.add(new BatchEndLogInstanceOd(instanceId,beforeState));

                // 交换件主表
                ReceiveBase receiveBase = instanceOd.getReceiveBase();
                if(!Null.isNull(receiveBase))
                {
                    int before = receiveBase.getState().ordinal();
                    receiveBase.setState(ReceiveState.end);
                    receiveBase.setEndTime(endTime);

                    getDao().save(receiveBase);
                    // Logged by receive id, not by instance id.
                    receiveBases.add(new BatchEndLogReceiveBase(receiveBase.getReceiveId(), before));
                }

            }
        }
    }


    /**
     * 获取实例的办结状态
     */
    private Integer getDealState()
    {
        // Returned as a boxed Integer, so the equals test in endStepAndAfter compares it by value
        // with the int endState.
        return 3;
    }

    /**
     * 获取实例的不需要办理的状态
     */
    private Integer[] getNoDealState()
    {
        // Same values as BatchEndPage.getNoDealState.
        return new Integer[]{0, 2, 6, 7, 9, 10, 15};
    }


}
