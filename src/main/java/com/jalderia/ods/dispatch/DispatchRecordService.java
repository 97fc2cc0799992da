/*
 * Copies each time-limit record's deadline onto its flow instance, either for one unit or for all
 * units when deptId is null, and reports how many instances changed.
 */
package com.jalderia.ods.dispatch;

import com.jalderia.ods.control.timelimit2.ReceiveTimeLimit;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.Tools;

import java.util.List;
import java.util.Objects;

import net.cyan.nest.annotation.Inject;

/**
 * 把限时办文设置的办理期限传送到公文流转管理，即写入流程实例的办理期限，
 * 使流转管理中的期限与限时办文一致
 */
public class DispatchRecordService
{
    @Inject
    private DispatchRecordDao dao;

    /**
     * 同步一个部门的限时办文数据
     *
     * @param deptId 部门id，为null时同步所有部门
     * @return 更新了期限的流程数
     * @throws Exception 数据库操作异常
     */
    public int sendToDispatchRecord(Integer deptId) throws Exception
    {
        List<ReceiveTimeLimit> timeLimits = deptId == null ? dao.getAllReceiveTimeLimits()
                : dao.getReceiveTimeLimits(deptId);

        int count = 0;
        for (ReceiveTimeLimit timeLimit : timeLimits)
        {
            OdFlowInstance instance = dao.load(OdFlowInstance.class, timeLimit.getInstanceId());
            // Skips time limits whose instance is not found and those already matching; a null
            // deadline on both sides counts as matching, while a null on the time limit alone
            // clears the instance's deadline.
            if (instance == null || Objects.equals(instance.getDeadline(), timeLimit.getDeadLine()))
                continue;

            instance.setDeadline(timeLimit.getDeadLine());
            dao.update(instance);
            count++;
        }

        if (count > 0)
            Tools.log("限时办文数据同步：更新" + count + "个流程的办理期限");

        return count;
    }
}
