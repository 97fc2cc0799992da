/*
 * Finds the workflow steps one user has received and hands each one to another user. The steps can
 * be filtered by the flow tag of their instance, by step state and by a receive-time window. The
 * DAO type is resolved from the generic argument D of the concrete subclass when the object is
 * built, and is fetched as a bean on each public devolve call. The flowTags and states filters are
 * set through setters and shared by every call.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.devolve.Devolver;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.CollectionUtils;

/**
 * 工作流委托处理者
 *
 */
public class FlowDevolver<D extends SystemFlowDao> implements Devolver
{
    private List<String> flowTags;

    private List<Integer> states;

    private Class<D> daoClass;

    public FlowDevolver() throws Exception
    {
        // Reads which concrete type the runtime subclass binds to D, so getDao can fetch that DAO
        // bean by class.
        this.daoClass = (Class<D>) BeanUtils.toClass(BeanUtils.getRealType(FlowDevolver.class, "D", getClass()));
    }

    protected D getDao() throws Exception
    {
        return Tools.getBean(daoClass);
    }

    public List<String> getFlowTags()
    {
        return flowTags;
    }

    public void setFlowTags(List<String> flowTags)
    {
        this.flowTags = flowTags;
    }

    public List<Integer> getStates()
    {
        return states;
    }

    public void setStates(List<Integer> states)
    {
        this.states = states;
    }

    public List<Long> getDevolveStepIds(D dao, Integer userId, Date startTime, Date endTime) throws Exception
    {
        StringBuilder buffer = new StringBuilder();

        // Each optional clause refers to a fixed placeholder index, and the argument array always
        // carries all five values in the same order, so the indices still line up when clauses are
        // left out.
        buffer.append("select distinct stepId from ").append(dao.getStepClass().getName())
                .append(" s where receiver=:1");

        // A null list adds no filter, but an empty list still adds the clause.
        if (flowTags != null)
            buffer.append(" and first(select flowTag from ").append(dao.getInstanceClass().getName())
                    .append(" i where i.instanceId=s.instanceId) in :2");

        if (states != null)
            buffer.append(" and s.state in :3");

        if (startTime != null)
            buffer.append(" and receiveTime>=?4");

        if (endTime != null)
            buffer.append(" and receiveTime<?5");

        return dao.oqlQuery(buffer.toString(), new Object[]{userId, flowTags, states, startTime, endTime});
    }

    public void devolve(D dao, Long stepId, Integer toUserId) throws Exception
    {
        // Placeholder :1 is the step id and :2 is the new receiver, matching the argument order of
        // executeOql below.
        String oql = "update " + dao.getStepClass().getName() + " s set receiver=:2 where stepId=:1";

        dao.executeOql(oql, stepId, toUserId);
    }

    @Override
    public List<String> devolve(Integer fromUserId, Integer toUserId, Date startTime, Date endTime) throws Exception
    {
        D dao = getDao();

        List<Long> stepIds = getDevolveStepIds(dao, fromUserId, startTime, endTime);

        // Issues one update per step id, so an empty match list updates nothing and returns an
        // empty list.
        for (Long stepId : stepIds)
        {
            devolve(dao, stepId, toUserId);
        }

        // Returns the moved ids as strings, for example 1001L becomes "1001".
        return CollectionUtils.map(stepIds, item -> Objects.toString(item));
    }
}
