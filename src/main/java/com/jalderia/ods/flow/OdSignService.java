package com.jalderia.ods.flow;

import com.jalderia.platform.flow.SystemFlowStep;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.cyan.nest.annotation.Inject;

/**
 * 发文的签署：发文流程中已处理的各步骤的处理人，按处理的先后
 */
public class OdSignService
{
    @Inject
    private OdFlowDao dao;

    /**
     * The signers of a send flow, as stored; worked out when not stored yet.
     */
    public String getSigns(Long instanceId) throws Exception
    {
        SendFlowInstance instance = dao.getSendFlowInstance(instanceId);
        if (instance == null)
            return "";

        // Only a null value makes the signers be worked out. A stored value with no names is
        // returned as it is and is not recomputed.
        if (instance.getSigns() == null)
        {
            initSign(instanceId);
            // The instance is read again so the value returned is the one initSign stored.
            instance = dao.getSendFlowInstance(instanceId);
        }

        return instance.getSigns() == null ? "" : instance.getSigns();
    }

    /**
     * Works out and stores the signers of a send flow: the receivers of its handled steps.
     */
    public void initSign(Long instanceId) throws Exception
    {
        SendFlowInstance instance = dao.getSendFlowInstance(instanceId);
        if (instance == null)
            return;

        // The LinkedHashSet keeps the order in which steps were handled and drops repeats. For
        // example, steps handled by A, then B, then A again give "A,B".
        Set<String> names = new LinkedHashSet<String>();
        List<SystemFlowStep> steps = OdSystemFlowDao.getInstance().getStepsByInstanceId(instanceId);
        for (SystemFlowStep step : steps)
        {
            // Steps with state 3 or above count as handled. Handled steps without a receiver name
            // add nothing.
            if (step.getState() >= 3 && step.getReceiverName() != null)
                names.add(step.getReceiverName());
        }

        instance.setSigns(String.join(",", names));
        dao.update(instance);
    }

    /**
     * Works out the signers of the send flows that have none stored; of one department when
     * given.
     */
    public void initSigns(Integer deptId) throws Exception
    {
        List<Long> ids;
        if (deptId == null)
            ids = dao.oqlQuery("select s.instanceId from SendFlowInstance s where s.signs is null");
        else
            ids = dao.oqlQuery("select s.instanceId from SendFlowInstance s where s.signs is null and s.sendDeptId=:1", deptId);

        // Each instance is worked out and stored by its own call.
        for (Long id : ids)
            initSign(id);
    }
}
