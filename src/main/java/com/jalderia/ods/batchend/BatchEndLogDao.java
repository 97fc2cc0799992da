/*
 * Queries and updates behind batch ending: user names, open steps by receiver or by user filtered
 * by state and receive time, the next running log, step counts per instance, and direct updates of
 * a step's state and waitForGroup. Time windows are half-open: receiveTime >= lower and < upper.
 */
package com.jalderia.ods.batchend;

import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.ods.flow.OdSystemFlowStep;
import com.jalderia.platform.flow.SystemFlowStep;

import java.sql.Date;
import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class BatchEndLogDao extends GeneralDao
{
    /**
     * There is no ordering clause, so the names are not guaranteed to follow the order of userIds
     * and cannot be paired by position.
     */
    @OQL("select u.userName from com.jalderia.platform.organ.User u where userId in :1")
    public abstract List<String> getUserName(List<Integer> userIds);

    /**
     * 按接收人、状态和接收时间范围获取未隐藏的步骤
     */
    @OQL("select s from com.jalderia.ods.flow.OdSystemFlowStep s where receiver in :2 and state in :1 and receiveTime >= ?3 and receiveTime < ?4 and hidden=0")
    public abstract List<OdSystemFlowStep> getSystemFlowStep(int[] states, Collection<String> receivers, java.sql.Date receiveTimeLower, java.sql.Date receiveTimeUpper);

    /**
     * 修改步骤办结状态
     */
    @OQLUpdate("update com.jalderia.ods.flow.OdSystemFlowStep set state = :2, disposeTime=:3 where stepId = :1")
    public abstract void endSystemFlowStep(Long stepId, int state, java.util.Date disposeTime) throws Exception;

    /**
     * 修改步骤办结状态
     */
    @OQLUpdate("update com.jalderia.ods.flow.OdFlowStepQ set state = :2, disposeTime=:3 where stepId = :1")
    public abstract void endOdFlowStepQ(Long stepId, int state, java.util.Date disposeTime) throws Exception;


    /**
     * 按用户、状态和接收时间范围获取待办结的步骤，排除指定的步骤，最多500条
     */
    @OQL("select s from com.jalderia.ods.flow.OdFlowStepQ s where userId in :2 and state in :1 and receiveTime >= ?3 and receiveTime < ?4 and instanceState<2 and hidden=0 and stepId not in ?5 limit 500")
    public abstract List<OdFlowStepQ> getOdFlowStepQ(int[] states, Collection<Integer> userIds, java.sql.Date receiveTimeLower, java.sql.Date receiveTimeUpper, List<Long> stepIds);

    /**
     * BatchCycleEndService calls this overload while no step has failed and switches to the
     * overload above after a failure. Only non-hidden steps of instances with instanceState below
     * 2 qualify, at most 500 per call. The parameter markers follow argument positions, so states
     * is :1.
     */
    @OQL("select s from com.jalderia.ods.flow.OdFlowStepQ s where userId in :2 and state in :1 and receiveTime >= ?3 and receiveTime < ?4 and instanceState<2 and hidden=0 limit 500")
    public abstract List<OdFlowStepQ> getOdFlowStepQ(int[] states, Collection<Integer> userIds, java.sql.Date receiveTimeLower, java.sql.Date receiveTimeUpper);

    /**
     * 获取一条正在执行或等待执行的记录
     *
     * @return 记录，若无任何记录则返回null
     * @throws Exception 异常
     */
    @OQL("select l from com.jalderia.ods.batchend.BatchEndLog l where state=0 limit 1")
    public abstract BatchEndLog getRunningLog() throws Exception;

    /**
     * 统计流程实例中处于指定状态的步骤数
     *
     * @param instanceId 流程实例Id
     * @param states     状态列表
     * @return 步骤数
     * @throws Exception 异常
     */
    @OQL("select count(q) from com.jalderia.ods.flow.OdFlowStepQ q where q.instanceId=:1 and q.state in :2")
    public abstract Integer countStepQByInstanceId(Long instanceId, int... states) throws Exception;

    /**
     * Returns OdSystemFlowStep rows as a SystemFlowStep list, with no ordering clause.
     */
    @OQL("select s from com.jalderia.ods.flow.OdSystemFlowStep s where instanceId=:1")
    public abstract List<SystemFlowStep> getStepsByInstanceId(Long instanceId) throws Exception;

    /**
     * Sets waitForGroup to null. The overload below sets a value instead and takes the step id as
     * its second argument.
     */
    @OQLUpdate("update com.jalderia.ods.flow.OdSystemFlowStep set waitForGroup=null where stepId=:1")
    public abstract void updateWaitForGroup(Long stepId) throws Exception;

    @OQLUpdate("update com.jalderia.ods.flow.OdSystemFlowStep set waitForGroup=:1 where stepId=:2")
    public abstract void updateWaitForGroup(String waitForGroup, Long stepId) throws Exception;
}
