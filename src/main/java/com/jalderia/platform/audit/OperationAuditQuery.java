/*
 * Serves the web pages for operation-audit records: a filterable, paged list, a dialog for
 * submitting or auditing one record, and POST endpoints that pass audit and cancel requests to
 * OperationAuditService. Request fields bound to this object become list filters. Before a query,
 * beforeQuery fills in a year filter when no date range was given. getComplexCondition limits
 * users without audit permission to their own submissions. That permission is read once per
 * instance by hasAuditAuth and reused by the query condition, the list columns, the per-row
 * buttons and the dialog, so all of them agree for one request.
 */
package com.jalderia.platform.audit;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.flow.InstanceBody;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.login.UserOnlineInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.language.Language;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.In;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.CellDisplayer;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CMenuButton;
import net.cyan.crud.view.components.CMenuItem;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

/**
 * 待审核操作查询服务类。
 *
 */
@Service(url="/OperationAuditQuery")
public class OperationAuditQuery extends BaseNormalCrud<OperationAudit,Long>
{
    /**
     * 待审核操作业务
     */
    @Inject
    private OperationAuditService auditService;

    /**
     * 用户在线信息
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 提交年度
     */
    @In("year")
    private List<Integer> years;

    /**
     * 提交起始时间
     */
    @Lower(column="submitTime")
    private Date submitTimeStart;

    /**
     * 提交截至时间
     */
    @Upper(column="submitTime")
    private Date submitTimeEnd;

    /**
     * 提交人
     */
    @Equals("submitor.userName")
    private String submitor;

    /**
     * 审核人
     */
    @Equals("auditor.userName")
    private String auditor;

    /**
     * 审核状态
     */
    private AuditAction auditAction;

    /**
     * 操作对象
     */
    @NotCondition
    private String targetId;

    /**
     * 操作类型
     */
    @NotCondition
    private TargetType targetType;

    /**
     * 是否审核权限
     */
    private Boolean auditAuth;

    /**
     * Submitor and auditor are force-loaded because the list reads the nested paths
     * submitor.userName and auditor.userName. Rows are sorted by submit time, newest first.
     */
    public OperationAuditQuery()
    {
        addForceLoad("submitor");
        addForceLoad("auditor");
        addOrderBy("submitTime", OrderType.desc);
    }

    /**
     * 提交年度
     *
     * @return 提交年度
     */
    public List<Integer> getYears()
    {
        return years;
    }

    /**
     * 提交年度
     *
     * @param years 提交年度
     */
    public void setYears(List<Integer> years)
    {
        this.years = years;
    }

    /**
     * 审核状态
     *
     * @return 审核状态
     */
    public AuditAction getAuditAction()
    {
        return auditAction;
    }

    /**
     * 审核状态
     *
     * @param auditAction 审核状态
     */
    public void setAuditAction(AuditAction auditAction)
    {
        this.auditAction = auditAction;
    }

    /**
     * 操作对象ID
     *
     * @return 操作对象ID
     */
    public String getTargetId()
    {
        return targetId;
    }

    /**
     * 操作对象ID
     *
     * @param targetId 操作对象ID
     */
    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    /**
     * 提交起始时间
     *
     * @return 提交起始时间
     */
    public Date getSubmitTimeStart()
    {
        return submitTimeStart;
    }

    /**
     * 提交起始时间
     *
     * @param submitTimeStart 提交起始时间
     */
    public void setSubmitTimeStart(Date submitTimeStart)
    {
        this.submitTimeStart = submitTimeStart;
    }

    /**
     * 提交截至时间
     *
     * @return 提交截至时间
     */
    public Date getSubmitTimeEnd()
    {
        return submitTimeEnd;
    }

    /**
     * 提交截至时间
     *
     * @param submitTimeEnd 提交截至时间
     */
    public void setSubmitTimeEnd(Date submitTimeEnd)
    {
        this.submitTimeEnd = submitTimeEnd;
    }

    /**
     * 提交人
     *
     * @return 提交人
     */
    public String getSubmitor()
    {
        return submitor;
    }

    /**
     * 提交人
     *
     * @param submitor 提交人
     */
    public void setSubmitor(String submitor)
    {
        this.submitor = submitor;
    }

    /**
     * 审核人
     *
     * @return 审核人
     */
    public String getAuditor()
    {
        return auditor;
    }

    /**
     * 审核人
     *
     * @param auditor 审核人
     */
    public void setAuditor(String auditor)
    {
        this.auditor = auditor;
    }

    /**
     * 操作类型
     *
     * @return 操作类型
     */
    public TargetType getTargetType()
    {
        return targetType;
    }

    /**
     * 操作类型
     *
     * @param targetType 操作类型
     */
    public void setTargetType(TargetType targetType)
    {
        this.targetType = targetType;
    }

    /**
     * 是否审核权限
     *
     * @return 是否审核权限
     * @throws Exception 异常
     */
    private Boolean hasAuditAuth() throws Exception
    {
        // The result is cached in auditAuth on the first call, so later calls on this instance
        // skip the check against the current request.
        if (auditAuth == null)
            auditAuth = userOnlineInfo.hasAuth(RequestContext.getContext().getRequest(), "auditAuth", true);
        return auditAuth;
    }

    /**
     * 获取审核状态列表
     *
     * @return 审核状态列表
     * @throws Exception 异常
     */
    @Select(field="entity.auditAction")
    public List<AuditAction> getAuditActionList() throws Exception
    {
        // Only agree and refuse are offered as choices for entity.auditAction in the audit dialog.
        // The wait and fail states used elsewhere in this class cannot be picked by hand.
        return Arrays.asList(AuditAction.agree, AuditAction.refuse);
    }

    /**
     * 新建操作审核之前进行的设置
     *
     * @return true，继续操作；false，取消操作
     * @throws Exception 异常
     */
    @Override
    public boolean beforeInsert() throws Exception
    {
        // A new record always starts in the wait state, stamped with the current year, the current
        // time, and the submitter's user and department.
        OperationAudit operationAudit = getEntity();
        operationAudit.setYear(DateUtils.getYear());
        operationAudit.setAuditAction(AuditAction.wait);
        operationAudit.setSubmitTime(new java.util.Date());
        operationAudit.setSubmitorId(userOnlineInfo.getUserId());
        operationAudit.setSubmitorDeptId(userOnlineInfo.getDeptId());
        // targetId and targetType are marked @NotCondition, so they never filter queries. They
        // only carry the request's target onto the new record.
        operationAudit.setTargetId(getTargetId());
        operationAudit.setTargetType(getTargetType());

        return super.beforeInsert();
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        // A default year list is used only when years is null and both time bounds count as empty
        // under Null.isNull. For example, a request with only submitTimeEnd keeps years null, so
        // no year filter is applied.
        if (years == null && Null.isNull(submitTimeStart) && Null.isNull(submitTimeEnd))
            years = auditService.getYears();
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Without audit permission the list is limited to rows whose submitorId is the current
        // user's id. Returning null adds no extra condition, so auditors see every record.
        if (!hasAuditAuth())
            return "submitorId=" + userOnlineInfo.getUserId();
        else
            return null;
    }

    /**
     * Offers extra actions through dealAction for a record whose target is a flow instance. The
     * targetId must parse as a Long. Otherwise Long.valueOf throws, and the caller's catch logs
     * the error and keeps the buttons built so far.
     */
    private void dealInstance(BiConsumer<String, Object> dealAction, OperationAudit audit) throws Exception
    {
        //操作对象为流程实例时，添加详情及表单维护等操作
        if (StringUtils.isNotEmpty(audit.getTargetId())) {
            // When no system instance matches the id, no action is added at all.
            SystemFlowInstance instance = auditService.getAuditDao().getSysInstance(Long.valueOf(audit.getTargetId()));
            if (instance != null) {
                dealAction.accept("详情", "openDocument(" + audit.getTargetId() + ")");
                // Form and step actions are added only for manual audits. The record's method
                // picks which kind: auditOpinion adds form maintenance, and auditInstanceControl
                // adds step maintenance.
                if (AuditType.manual.equals(audit.getAuditType())) {
                    if ("auditOpinion".equals(audit.getMethod())) {
                        List<InstanceBody> bodies = instance.getBodies();
                        // The default form is added first. Later bodies with the same id are
                        // skipped in the loop, so it never appears twice.
                        if (instance.getBodyId() != null) {
                            dealAction.accept("默认表单", "controlForm(" + instance.getBodyId() + ")");
                        }
                        if (CollectionUtils.isNotEmpty(bodies)) {
                            for (InstanceBody body : bodies) {
                                if (!body.getBodyId().equals(instance.getBodyId())) {
                                    dealAction.accept(body.getTitle(), "controlForm(" + body.getBodyId() + ")");
                                }
                            }
                        }
                    } else if ("auditInstanceControl".equals(audit.getMethod())) {
                        dealAction.accept("环节维护", "instanceControl(" + audit.getTargetId() + ")");
                    }
                }
            }
        }
    }

    /**
     * 转义html特殊字符，null原样返回
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
        // The ampersand must be replaced first, or the ampersands in the entities added later
        // would be escaped again. Example: "<a&b>" becomes "<a&amp;b>", then "&lt;a&amp;b>", and
        // finally "&lt;a&amp;b&gt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }

    /**
     * 查询列表视图
     *
     * @return 列表视图
     * @throws Exception 异常
     */
    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addComponent("提交时间", "submitTimeStart", "submitTimeEnd");
        view.addComponent("审核状态", "auditAction");
        // The submitter filter is shown only to auditors, because other users are already limited
        // to their own submissions.
        if (hasAuditAuth())
            view.addComponent("提交人", "submitor").setPrompt("用户名全称");
        view.addComponent("审批人", "auditor").setPrompt("用户名全称");

        view.addColumn("动作", (CellDisplayer) entity -> {
            OperationAudit audit = OperationAudit.class.cast(entity);
            // The label is looked up under the key className.method, for example "X.auditOpinion"
            // for class X. When no word is found, the fallback text "见详情" is shown.
            String s = Optional.ofNullable(Language.getLanguage().getWord(audit.getClassName() + "." + audit.getMethod())).orElse("见详情");
            return "<a style='cursor:pointer;' onclick='showRemark(" + audit.getAuditId() + ")'>" + s + "</a>";
        }).setAlign(Align.center).setWidth("100").setWrap(true);

        view.addColumn("操作对象", (CellDisplayer) entity -> {
            // The target name goes both into a single-quoted title attribute and into the cell
            // text, so it is escaped once and used in both places.
            String targetName = escapeHtml(OperationAudit.class.cast(entity).getTargetName());
            return "<span title='" + targetName + "'>" + targetName + "</span>";
        }).setWidth("100")
           .setAlign(Align.center);

        view.addColumn("审核状态", (CellDisplayer) entity -> {
            OperationAudit audit = OperationAudit.class.cast(entity);
            // Only a failed record becomes a red link that calls showError with its id. Every
            // other status is returned as the enum value itself for the cell to display.
            if (AuditAction.fail.equals(audit.getAuditAction()))
                return "<a style='cursor:pointer; color:red;' title='查看异常' onclick='showError(" + audit.getAuditId() + ")'>" + DataConvert.getEnumString(audit.getAuditAction()) + "</a>";
            else
                return audit.getAuditAction();
        }).setWidth("100").setAlign(Align.center);

        view.addColumn("提交人", new FieldCell("submitor.userName").setOrderable(false)).setWidth("150");
        view.addColumn("说明", new FieldCell("explain").setOrderable(false)).setWrap(true);
        view.addColumn("提交时间", "submitTime").setWidth("150");

        view.addColumn("审批人", new FieldCell("auditor.userName").setOrderable(false)).setWidth("150");
        view.addColumn("审核意见", new FieldCell("auditOpinion").setOrderable(false)).setWrap(true);
        view.addColumn("审核时间", "auditTime").setWidth("150");

        view.addColumn("操作", new CUnion(){
            @Override
            protected List<Component> getComponents(Object obj)
            {
                OperationAudit audit = OperationAudit.class.cast(obj);
                // The first two actions are plain buttons and any further ones go into a menu.
                // Example: a manual auditOpinion instance with a default form and one other body
                // gives buttons 详情 and 默认表单. The other body, 审核 and 作废 then go into the menu.
                int maxShow = 2;//最大显示按钮数
                List<Component> components = new ArrayList<>();
                List<CMenuItem> menuItems = new ArrayList<>();
                BiConsumer<String, Object> dealAction = (text, action) -> {
                    if (components.size() < maxShow) {
                        components.add(new CButton(text, action));
                    } else {
                        menuItems.add(new CMenuItem(text, action));
                    }
                };
                try {
                    // The audit button needs both audit permission and acceptance by the service's
                    // OPERA_ABLE check for this record. Instance actions are added before it, so
                    // they take the visible button slots first.
                    if (hasAuditAuth() && auditService.OPERA_ABLE.accept(audit)) {
                        if (TargetType.OdFlowInstance.equals(audit.getTargetType())) {
                            dealInstance(dealAction, audit);
                        }
                        dealAction.accept("审核", "show(" + audit.getAuditId() + ")");
                    }

                    // Cancelling is also allowed for the record's own submitter. The OPERA_ABLE
                    // check still applies.
                    if ((hasAuditAuth() || userOnlineInfo.getUserId().equals(audit.getSubmitorId())) && auditService.OPERA_ABLE.accept(audit)) {
                        dealAction.accept("作废", "doCancel(" + audit.getAuditId() + ")");
                    }

                    //存在更多的操作
                    if (menuItems.size() > 0) {
                        CMenuButton buttons = new CMenuButton("", "cyan.crud.more", menuItems);
                        buttons.setClass("cyan-crud-button-more");
                        buttons.setPrompt("cyan.crud.more");
                        components.add(buttons);
                    }
                } catch (Exception e) {
                    // A failure while building one row's actions is only logged. That row keeps
                    // the components built so far, and the rest of the list still renders.
                    Tools.log(e);
                }
                return components;
            }
        }).setWidth("150");

        view.addButton(Buttons.query());

        view.importJs("/platform/audit/audit.js");

        return view;
    }

    /**
     * 查看和审核界面
     *
     * @return 查看和审核界面
     * @throws Exception 异常
     */
    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.setTitle("审核");
        view.setPage("/platform/commons/edit_big.ptl");

        // A new record gets only the explanation field and the default buttons, and on save
        // beforeInsert fills in the other fields. An existing record gets the opinion and action
        // fields only for an auditor whose record passes OPERA_ABLE. Otherwise no fields or
        // buttons are added here.
        if (isNew$()){
            view.addComponent("提交说明", new CTextArea("explain")).setPrompt("备注本次操作原因");

            //创建默认按钮
            view.addDefaultButtons();
        } else if (hasAuditAuth() && auditService.OPERA_ABLE.accept(getEntity())) {
            view.addComponent("审核意见", new CTextArea("auditOpinion"));
            view.addComponent("审核", "auditAction");

            // The save button calls doAudit() instead of a default save, so the change goes
            // through auditService.doAudit.
            view.addButton(Buttons.getButton("保存", "doAudit()"));
            view.addButton(Buttons.getButton("取消", "closeWindow()"));
        }

        view.importJs("/platform/audit/audit.js");

        return view;
    }

    /**
     * 审核操作
     *
     * @return 审核之后的状态
     * @throws Exception 异常
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public AuditAction doAudit() throws Exception
    {
        // The id, opinion and chosen action come from the entity bound from the dialog's fields.
        // The service decides the resulting status, which is returned to the caller.
        return auditService.doAudit(getEntity().getAuditId(), getEntity().getAuditOpinion(), getEntity().getAuditAction());
    }

    /**
     * 作废操作
     *
     * @param auditId 待审核任务id
     * @return true，作废成功；false，作废失败
     * @throws Exception 异常
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public boolean doCancel(Long auditId) throws Exception
    {
        // The cancel result is returned unchanged to the caller.
        return auditService.doCancel(auditId);
    }

    /**
     * 查询备注信息
     *
     * @param auditId 待审核任务id
     * @return 备注信息
     * @throws Exception 异常
     */
    @Service
    @ObjectResult
    public String showRemark(Long auditId) throws Exception
    {
        // Called from the action-cell link with the record id.
        return auditService.getRemark(auditId);
    }

    /**
     * 查询异常信息
     *
     * @param auditId 待审核任务id
     * @return 异常信息
     * @throws Exception 异常
     */
    @Service
    @ObjectResult
    public String showError(Long auditId) throws Exception
    {
        // Called from the red status link, which is shown only on failed records.
        return auditService.getError(auditId);
    }

}
