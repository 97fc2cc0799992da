/*
 * Data access for audit records: loads one audit by key, checks whether a target already has an
 * audit waiting in the given years, and reads the remark or error text of an audit. It also loads
 * a system flow instance by key and reads the title or state of an OdFlowInstance by its id.
 */
package com.jalderia.platform.audit;

import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.platform.flow.SystemFlowInstance;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 操作审核的数据访问
 *
 */
public abstract class OperationAuditDao extends GeneralDao
{
    public OperationAuditDao()
    {
    }

    @LoadByKey
    public abstract OperationAudit getAudit(Long auditId) throws Exception;

    /**
     * 对象在这些年度中是否有等待审核的操作，有时不能再提交
     */
    public boolean unAuditAble(List<Integer> years, TargetType targetType, String targetId) throws Exception
    {
        // True when at least one row for the target in any of the years has auditAction wait;
        // other states do not count.
        return countWaitAudits(years, targetType, targetId, AuditAction.wait) > 0;
    }

    @OQL("select count(a) from OperationAudit a where a.year in :1 and a.targetType = :2 and a.targetId = :3 " +
            "and a.auditAction = :4")
    public abstract Long countWaitAudits(List<Integer> years, TargetType targetType, String targetId,
                                         AuditAction auditAction) throws Exception;

    public char[] getRemark(Long auditId) throws Exception
    {
        // Loads the whole row to read one clob; a missing audit gives null rather than an error.
        OperationAudit audit = getAudit(auditId);
        return audit == null ? null : audit.getRemark();
    }

    public char[] getError(Long auditId) throws Exception
    {
        OperationAudit audit = getAudit(auditId);
        return audit == null ? null : audit.getError();
    }

    @LoadByKey
    public abstract SystemFlowInstance getSysInstance(Long instanceId) throws Exception;

    @OQL("select i.title from OdFlowInstance i where i.instanceId = :1")
    public abstract String getInstanceTitle(Long instanceId) throws Exception;

    @OQL("select i.state from OdFlowInstance i where i.instanceId = :1")
    public abstract OdFlowInstanceState getInstanceState(Long instanceId) throws Exception;
}
