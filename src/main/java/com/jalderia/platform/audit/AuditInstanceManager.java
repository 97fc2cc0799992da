/*
 * Flow-instance manager whose stop and delete actions go through an operation audit. The list view
 * shows audit buttons wired to manager.js. The audit* services record a method name and typed
 * arguments with submitAudit, or no arguments for manual audits. The *ByAudit methods later run
 * the base operations through super, since the public overrides refuse direct calls.
 */
package com.jalderia.platform.audit;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceManager;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.Tuple;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCombox;
import net.cyan.nest.annotation.Inject;

@Service(url = "/audit/instance_manager")
public class AuditInstanceManager extends OdFlowInstanceManager
{
    @Inject
    private OperationAuditService operationAuditService;

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view;

        // A single authorized department gets a plain table with creator and disposer filters; a
        // null list or several departments get a table grouped by deptId.
        if (getAuthDeptIds() != null && getAuthDeptIds().size() == 1)
        {
            view = new PageTableView(true);
        }
        else
        {
            AuthDeptDisplay display = new AuthDeptDisplay();
            view = new ComplexTableView(display, "deptId", true);
        }

        view.addComponent("标题", "title");
        if (getAuthDeptIds() != null && getAuthDeptIds().size() == 1)
        {
            view.addComponent("发起人", "creator");
            view.addComponent("处理人", "disposer");
        }
        // The option keys 0 and 1 match the state values used in the state and end-time column
        // expressions below.
        view.addComponent("状态", new CCombox("state", new Object[]{new KeyValue("0", "未结束"), new KeyValue("1", "已结束")}));
        view.addComponent("开始时间", "time_start", "time_end");

        view.addColumn("标题", new FieldCell("(title==null||title.length()==0)?'无标题':title")).setOrderFiled("title");
        view.addColumn("开始时间", new FieldCell("startTime", "yyyy-MM-dd HH:mm")).setWidth("130");
        // An instance in state 0 shows no end time, whatever value is stored.
        view.addColumn("结束时间", new FieldCell("state==0?null:endTime", "yyyy-MM-dd HH:mm")).setWidth("130").
                setOrderFiled("endTime").setAlign(Align.right);
        view.addColumn("状态", "state==0?'未结束':'已结束'").setWidth("60").setOrderFiled("state").setAlign(Align.center);

        view.addColumn("流程类型", "flowTagName").setWidth("70").setAlign(Align.center).setOrderFiled("flowTag");

        // The button expressions call functions defined in manager.js, imported below, with the
        // row's instanceId.
        view.addColumn("办结", new CButton("办结", "stopInstance(${instanceId})")).setWidth("45");
        view.addColumn("环节维护", new CButton("环节维护", "control(${instanceId})")).setWidth("80");

        view.defaultInit(false);
        view.addButton("批量办结", "stopAll()");
        view.importJs("/platform/audit/manager.js");

        return view;
    }

    @Service
    @ObjectResult
    public boolean submitAble(String targetId) throws Exception
    {
        return operationAuditService.submitAble(TargetType.OdFlowInstance, targetId);
    }

    @Service(method = HttpMethod.post)
    public void auditStop(Long instanceId, Long auditId) throws Exception
    {
        // The single Long tuple matches the parameter of stopInstanceByAudit; the instance title
        // becomes the audit's target name.
        operationAuditService.submitAudit(AuditInstanceManager.class, "stopInstanceByAudit", new Tuple[]{new Tuple(Long.class.getName(), instanceId)},
                Tools.getMessage("办结流程，流程Id【{0}】", instanceId), auditId, AuditType.auto, operationAuditService.getAuditDao().getInstanceTitle(instanceId));
    }

    @Service(method = HttpMethod.post)
    public void auditStopAll(Long[] keys, Long auditId) throws Exception
    {
        // Keys [5, 8] give "5,8" in the message; titles skip empty ones, so if instance 8 has no
        // title the target name is only instance 5's title.
        StringJoiner joiner = new StringJoiner(",");
        StringJoiner titleJoiner = new StringJoiner(",");
        for (Long key : keys)
        {
            joiner.add(key.toString());
            String instanceTitle = operationAuditService.getAuditDao().getInstanceTitle(key);
            if (StringUtils.isNotEmpty(instanceTitle))
                titleJoiner.add(instanceTitle);
        }

        // The Long[] tuple carries the whole array as the single argument of stopAllByAudit; a
        // null keys array fails earlier, in the loop.
        operationAuditService.submitAudit(AuditInstanceManager.class, "stopAllByAudit", new Tuple[]{new Tuple(Long[].class.getName(), keys)},
                Tools.getMessage("批量办结流程，流程Id【{0}】", joiner.toString()), auditId, AuditType.auto, titleJoiner.toString());
    }

    @Service(method = HttpMethod.post)
    public void auditDel(Long instanceId, Long auditId) throws Exception
    {
        operationAuditService.submitAudit(AuditInstanceManager.class, "deleteInstanceByAudit", new Tuple[]{new Tuple(Long.class.getName(), instanceId)},
                Tools.getMessage("删除流程，流程Id【{0}】", instanceId), auditId, AuditType.auto, operationAuditService.getAuditDao().getInstanceTitle(instanceId));
    }

    @Service(method = HttpMethod.post)
    public void auditOpinion(Long instanceId, Long auditId) throws Exception
    {
        // Recorded as AuditType.manual with no arguments; the message asks the approver to edit
        // the forms by hand.
        operationAuditService.submitAudit(AuditInstanceManager.class, "auditOpinion", null,
                Tools.getMessage("意见维护，流程Id【{0}】，请在操作中选择对应表单进行手动修改", instanceId), auditId, AuditType.manual, operationAuditService.getAuditDao().getInstanceTitle(instanceId));
    }

    @Service(method = HttpMethod.post)
    public void auditInstanceControl(Long instanceId, Long auditId) throws Exception
    {
        // Also manual; the message points the approver to the control button for the hand edit.
        operationAuditService.submitAudit(AuditInstanceManager.class, "auditInstanceControl", null,
                Tools.getMessage("环节维护，流程Id【{0}】，请在操作中点击【环节维护】进行手动修改", instanceId), auditId, AuditType.manual, operationAuditService.getAuditDao().getInstanceTitle(instanceId));
    }

    /**
     * Direct batch stop is refused; stopAllByAudit reaches the base method through super.
     */
    @Override
    public void stopAll() throws Exception
    {
        throw new UnsupportedOperationException("invalid method");
    }

    @Override
    public void stopInstance(Long instanceId) throws Exception
    {
        throw new UnsupportedOperationException("invalid method");
    }

    @Override
    public void deleteInstance(Long instanceId) throws Exception
    {
        throw new UnsupportedOperationException("invalid method");
    }

    /**
     * An agreed audit runs what its submitter asked for, as the approver.
     */
    @Override
    protected boolean isAuthorized(OdFlowInstance instance)
    {
        return true;
    }

    /**
     * Calls super, so the refusing override in this class is bypassed.
     */
    public void stopInstanceByAudit(Long instanceId) throws Exception
    {
        super.stopInstance(instanceId);
    }

    public void deleteInstanceByAudit(Long instanceId) throws Exception
    {
        super.deleteInstance(instanceId);
    }

    /**
     * Only instances still unclosed are stopped. For example, with keys [5, 8] where 8 is already
     * closed, only 5 is stopped. States are all read before any stop runs.
     */
    public void stopAllByAudit(Long[] keys) throws Exception
    {
        List<Long> list = new ArrayList<>(keys.length);
        for (Long key : keys)
        {
            OdFlowInstanceState instanceState = operationAuditService.getAuditDao().getInstanceState(key);
            if (OdFlowInstanceState.unclosed.equals(instanceState))
                list.add(key);
        }

        for (Long key : list)
        {
            super.stopInstance(key);
        }
    }
}
