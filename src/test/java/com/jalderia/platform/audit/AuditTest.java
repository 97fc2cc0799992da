/*
 * Exercises the audit path end to end: an OperationAudit row is created through the query page's
 * save, the audited operation is submitted against that audit id, and only the later agree action
 * carries it out. The first test does this for a new department and checks no Dept exists until
 * agreement; the second does it for stopping a flow instance and checks the instance stays
 * unclosed until agreement. Each audit is found again by its explain text, so these texts must
 * stay unique in the database.
 */
package com.jalderia.platform.audit;

import com.jalderia.AppServer;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Operations under audit: a department added through the audit page is only created once the audit is agreed.
 */
public class AuditTest
{
    @Test
    public void auditedDeptIsCreatedWhenAgreed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // targetType names the kind of object the audit will hold an operation for.
        String saved = admin.post("/OperationAuditQuery/save", "entity.explain", "tplat1 新部门", "targetType", "Dept");
        assertEquals(saved, 200, admin.getStatus());
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        List<OperationAudit> audits = dao.oqlQuery("from OperationAudit where explain=:1", "tplat1 新部门");
        assertEquals(1, audits.size());
        Long auditId = audits.get(0).getAuditId();

        // new$ marks the submitted department as new; its fields are held with the audit instead
        // of being saved.
        String submitted = admin.post("/audit/deptCrud/auditSave", "auditId", auditId.toString(), "new$", "true",
                "entity.deptName", "tplat1审核部门", "entity.parentDeptId", "1");
        assertEquals(submitted, 200, admin.getStatus());
        // Still no department: the save waits for the audit's decision.
        assertEquals(0, dao.oqlQuery("from Dept where deptName=:1", "tplat1审核部门").size());
        String list = admin.get("/OperationAuditQuery");
        // The pending audit lists the department name, the operation label and the pending state.
        assertTrue(list, list.contains("tplat1审核部门") && list.contains("保存部门") && list.contains("待审批"));
        String audit = admin.get("/OperationAuditQuery/show?key=" + auditId);
        // The audit form offers exactly the agree and refuse choices.
        assertTrue(audit, audit.contains("<option value=\"agree\">同意</option><option value=\"refuse\">拒绝</option>"));
        String remark = admin.get("/OperationAuditQuery/showRemark?auditId=" + auditId);
        assertTrue(remark, remark.contains("名称：tplat1审核部门"));

        String result = admin.post("/OperationAuditQuery/doAudit", "entity.auditId", auditId.toString(),
                "entity.auditAction", "agree", "entity.auditOpinion", "同意");
        assertEquals(result, 200, admin.getStatus());
        List<Dept> depts = dao.oqlQuery("from Dept where deptName=:1", "tplat1审核部门");
        assertEquals(1, depts.size());
        // Agreeing applies the held fields, so the parent id 1 given at submission is on the
        // created department.
        assertEquals(Integer.valueOf(1), depts.get(0).getParentDeptId());
        // The audit row keeps the action taken; a missing row yields null and fails the check.
        assertEquals(AuditAction.agree, dao.load(OperationAudit.class, auditId) == null ? null
                : ((OperationAudit) dao.load(OperationAudit.class, auditId)).getAuditAction());
    }

    @Test
    public void auditedInstanceStopRunsWhenAgreed() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(OdFlowTestData.business("tplat1审核业务", "send"), "send",
                "tplat1审核办结");
        Long instanceId = flow.getInstanceId();
        AppServer.Client admin = AppServer.admin();
        // Before any audit exists the instance can be submitted for audit.
        assertEquals("true", admin.get("/audit/instance_manager/submitAble?targetId=" + instanceId));
        admin.post("/OperationAuditQuery/save", "entity.explain", "tplat1 办结", "targetType", "OdFlowInstance",
                "targetId", instanceId.toString());
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        Long auditId = ((OperationAudit) dao.oqlQuery("from OperationAudit where explain=:1", "tplat1 办结").get(0))
                .getAuditId();
        admin.post("/audit/instance_manager/auditStop", "instanceId", instanceId.toString(), "auditId",
                auditId.toString());
        assertEquals(200, admin.getStatus());
        // Once the stop is waiting for audit the instance can't be submitted again, and its state
        // is still unclosed.
        assertEquals("false", admin.get("/audit/instance_manager/submitAble?targetId=" + instanceId));
        OperationAuditDao auditDao = Tools.getBean(OperationAuditService.class).getAuditDao();
        assertEquals(OdFlowInstanceState.unclosed, auditDao.getInstanceState(instanceId));
        // its row's actions beyond the first two are under the menu button 更多
        String list = admin.get("/OperationAuditQuery");
        // The menu's label is rendered text, not the raw message key.
        assertTrue(list, list.contains("<span class=\"menu\">更多: ") && !list.contains("cyan.crud.more"));

        admin.post("/OperationAuditQuery/doAudit", "entity.auditId", auditId.toString(), "entity.auditAction", "agree");
        assertEquals(200, admin.getStatus());
        // Agreement runs the stop, so the state moves off unclosed.
        assertTrue(auditDao.getInstanceState(instanceId) != OdFlowInstanceState.unclosed);
        String control = admin.get("/audit/flow/control/instance/" + instanceId);
        assertTrue(control, control.contains("环节维护") && control.contains("getSteps"));
    }
}
