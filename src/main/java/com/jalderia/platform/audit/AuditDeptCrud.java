/*
 * Department CRUD in which direct saves and deletes are refused and each change goes through an
 * operation audit. auditSave and auditDel hand submitAudit a target class, a method name and typed
 * arguments, including submitter ids copied from the audit record. When the audit is carried out,
 * saveEntityByAudit or removeByAudit store those ids and call the base operation. The beforeUpdate
 * and beforeDelete hooks then write an operation log credited to the submitter rather than the
 * current session. The submitter fields must therefore be set before the base call.
 */
package com.jalderia.platform.audit;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.PageTreeView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.log.LogAction;
import com.jalderia.platform.log.LogDao;
import com.jalderia.platform.log.OperationLog;
import com.jalderia.platform.login.LoginService;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptCrud;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.User;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Tuple;
import net.cyan.crud.util.CrudBeanUtils;
import net.cyan.nest.annotation.Inject;

@Service(url = "/audit/deptCrud")
public class AuditDeptCrud extends DeptCrud
{
    @Inject
    private OperationAuditService operationAuditService;

    @Inject
    private DeptService deptService;

    @Inject
    private AuditOrganManager manager;

    @Inject
    private LogDao logDao;

    @Inject
    private LoginService loginService;

    /**
     * Set by saveEntityByAudit or removeByAudit just before the base operation, and read by the
     * log hooks to pick the user the log is credited to.
     */
    private Integer submitorId;

    /**
     * Replaces the department on the submitter's online info in the log, so the entry shows the
     * department the request came from.
     */
    private Integer submitorDeptId;

    public Integer getSubmitorId()
    {
        return submitorId;
    }

    public void setSubmitorId(Integer submitorId)
    {
        this.submitorId = submitorId;
    }

    public Integer getSubmitorDeptId()
    {
        return submitorDeptId;
    }

    public void setSubmitorDeptId(Integer submitorDeptId)
    {
        this.submitorDeptId = submitorDeptId;
    }

    @Override
    protected Object createTreeView() throws Exception
    {
        // Only a PageTreeView gets the audit script; any other view type is returned unchanged.
        Object treeView = super.createTreeView();
        if (treeView instanceof PageTreeView)
        {
            PageTreeView pageTreeView = (PageTreeView) treeView;
            pageTreeView.importJs("/platform/audit/dept.js");
            return pageTreeView;
        }

        return treeView;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        // Assumes the base class returns a SimpleDialogView; any other type fails with
        // ClassCastException.
        SimpleDialogView simpleDialogView = (SimpleDialogView) super.createShowView();
        simpleDialogView.importJs("/platform/audit/dept.js");
        return simpleDialogView;
    }

    @Service
    @ObjectResult
    public boolean submitAble(String targetId) throws Exception
    {
        return operationAuditService.submitAble(TargetType.Dept, targetId);
    }

    @Service(method = HttpMethod.post)
    public void auditSave(Long auditId) throws Exception
    {
        // The prefix means add for a new department and update otherwise; {0} is filled with the
        // change text returned by addObj or modifyObj.
        String messagePattern = (isNew$() ? "新增" : "更新") + "部门\n{0}";
        //申请
        OperationAudit operationAudit = (OperationAudit) manager.getDao()
                .load(OperationAudit.class, auditId);
        boolean isNew = isNew$();
        // modifyObj compares the stored department with the edited one to describe the change,
        // while addObj only describes the new entity.
        String result = isNew ? operationAuditService.addObj(getEntity())
                : operationAuditService.modifyObj(getEntity(((Dept) getEntity()).getDeptId()), getEntity());

        // A new department has no stored record yet, so its full name is the parent's full name
        // plus its own name; an existing one uses its stored full name. The Tuple array that
        // follows lists a class name and value for each parameter of saveEntityByAudit, in order.
        String targetName = isNew ? (deptService.getDept(((Dept) getEntity()).getParentDeptId()).allName()
                + ((Dept) getEntity()).getDeptName())
                : deptService.getDept(((Dept) getEntity()).getDeptId()).allName();
        //审批
        operationAuditService.submitAudit(AuditDeptCrud.class, "saveEntityByAudit", new Tuple[]{new Tuple(Dept.class.getName(), getEntity()), new Tuple(Boolean.class.getName(), isNew),
                        new Tuple(Integer.class.getName(), operationAudit.getSubmitorId()), new Tuple(Integer.class.getName(), operationAudit.getSubmitorDeptId())},
                Tools.getMessage(messagePattern, result), auditId, AuditType.auto, targetName);
    }

    /**
     * The message and target name both use the department's current full name, so key must name an
     * existing department. The tuples match the parameters of removeByAudit in order.
     */
    @Service(method = HttpMethod.post)
    public void auditDel(Long auditId, Integer key) throws Exception
    {
        OperationAudit operationAudit = (OperationAudit) manager.getDao()
                .load(OperationAudit.class, auditId);
        operationAuditService.submitAudit(AuditDeptCrud.class, "removeByAudit", new Tuple[]{new Tuple(Integer.class.getName(), key),
                        new Tuple(Integer.class.getName(), operationAudit.getSubmitorId()), new Tuple(Integer.class.getName(), operationAudit.getSubmitorDeptId())},
                Tools.getMessage("删除部门【{0}】", ((Dept) getEntity(key)).allName()), auditId, AuditType.auto, deptService.getDept(key).allName());
    }

    /**
     * Direct saves are refused; changes reach the base class only through saveEntityByAudit.
     */
    @Override
    public Integer save() throws Exception
    {
        throw new UnsupportedOperationException("invalid method");
    }

    /**
     * Direct deletes are refused; removeByAudit reaches the base removal through super instead.
     */
    @Override
    public boolean remove(Integer key) throws Exception
    {
        throw new UnsupportedOperationException("invalid method");
    }

    /**
     * Batch deletion has no audited path and is always refused.
     */
    @Override
    public int removeAll(Integer[] keys) throws Exception
    {
        throw new UnsupportedOperationException("invalid method");
    }

    /**
     * The submitter ids are set before super.saveEntity because beforeUpdate reads them.
     */
    public void saveEntityByAudit(Dept entity, Boolean isNew, Integer submitorId, Integer submitorDeptId) throws Exception
    {
        setSubmitorId(submitorId);
        setSubmitorDeptId(submitorDeptId);
        super.saveEntity(entity, isNew, null);
    }

    /**
     * Calls super.remove, so the override above that throws is bypassed; the ids are set first
     * because beforeDelete reads them.
     */
    public void removeByAudit(Integer deptId, Integer submitorId, Integer submitorDeptId) throws Exception
    {
        setSubmitorId(submitorId);
        setSubmitorDeptId(submitorDeptId);
        super.remove(deptId);
    }

    /**
     * Logs a modification and returns true so the update goes ahead. The target id and name come
     * from the stored department, while the remark is the XML of the edited entity. The user is
     * loaded by submitorId, so this expects saveEntityByAudit to have set the ids.
     */
    @Override
    public boolean beforeUpdate() throws Exception
    {
        Dept entity = (Dept) getEntity(((Dept) getEntity()).getDeptId());
        OperationLog operationLog = new OperationLog();
        operationLog.setLogAction(LogAction.modify);
        operationLog.setTarget(entity.getDeptId().toString());
        operationLog.setType(Dept.class.getName());
        operationLog.setTargetName(entity.getDeptName());
        operationLog.setRemark(CrudBeanUtils.serialBeanToXml(getEntity()));

        User user = (User) logDao.load(User.class, getSubmitorId());
        UserOnlineInfo userOnlineInfo = loginService.toUserOnlineInfo(user);
        userOnlineInfo.setDeptId(getSubmitorDeptId());
        operationLog.fill(userOnlineInfo);
        logDao.log(operationLog);
        return true;
    }

    /**
     * Logs the deletion with the stored department as the remark, written before removal while the
     * record can still be read. It always returns true.
     */
    @Override
    public boolean beforeDelete(Integer key) throws Exception
    {
        Dept entity = (Dept) getEntity(key);
        OperationLog operationLog = new OperationLog();
        operationLog.setLogAction(LogAction.delete);
        operationLog.setTarget(entity.getDeptId().toString());
        operationLog.setType(Dept.class.getName());
        operationLog.setTargetName(entity.getDeptName());
        operationLog.setRemark(CrudBeanUtils.serialBeanToXml(entity));

        User user = (User) logDao.load(User.class, getSubmitorId());
        UserOnlineInfo userOnlineInfo = loginService.toUserOnlineInfo(user);
        userOnlineInfo.setDeptId(getSubmitorDeptId());
        operationLog.fill(userOnlineInfo);
        logDao.log(operationLog);
        return true;
    }
}
