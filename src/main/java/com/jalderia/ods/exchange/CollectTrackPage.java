/*
 * Shows the receive records sent out for one collect instance and lets the user withdraw them or
 * send them messages. beforeQuery joins Collect under the alias collect, and getComplexCondition
 * filters on that alias by instanceId, so the join must be in place before the condition is used.
 * The flow instance is loaded lazily and reused for the page title, the default notify text and
 * the dept id passed with messages. Withdraw actions push withdrawRemind into
 * ExchangeReceiveService just before calling it, and list loads turn on query caching for the
 * current session first.
 */
package com.jalderia.ods.exchange;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Arrays;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.TransactionMode;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.QueryResult;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.util.JoinType;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.MoreCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.PersistenceManager;

/**
 * 征求意见跟踪页面
 *
 */
@Service(url = "/ods/collecttrack")
public class CollectTrackPage extends BaseQueryCrud<ReceiveBase, Long>
{
    @Inject
    private ExchangeReceiveService receiveService;

    @Inject
    private ExchangeNotifyService notifyService;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Collect instance whose receives are listed; it is bound to :instanceId in
     * getComplexCondition and used by the DAO counts and by notifyNoEnd.
     */
    private Long instanceId;

    public CollectTrackPage()
    {
        // Registers the sortable keys state, sendTime and dept.leftValue in that sequence.
        addOrderBy("state");
        addOrderBy("sendTime");
        addOrderBy("dept.leftValue");
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    @NotSerialized
    private OdFlowInstance odFlowInstance;

    private OdFlowInstance getOdFlowInstance() throws Exception
    {
        if (odFlowInstance == null)
            odFlowInstance = receiveService.getOdFlowDao().getOdFlowInstance(instanceId);

        return odFlowInstance;
    }

    /**
     * Defaults to true and is copied into the receive service before each withdraw call.
     */
    private boolean withdrawRemind = true;

    public boolean isWithdrawRemind()
    {
        return withdrawRemind;
    }

    public void setWithdrawRemind(boolean withdrawRemind)
    {
        this.withdrawRemind = withdrawRemind;
    }

    /**
     * Holds the ids ticked in the list, because createListView names its checkboxes receiveIds.
     */
    @NotSerialized
    private Long[] receiveIds;

    public Long[] getReceiveIds()
    {
        return receiveIds;
    }

    public void setReceiveIds(Long[] receiveIds)
    {
        this.receiveIds = receiveIds;
    }

    private String notifyMessage;

    public String getNotifyMessage()
    {
        return notifyMessage;
    }

    public void setNotifyMessage(String notifyMessage)
    {
        this.notifyMessage = notifyMessage;
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();
        join(Collect.class, "collect", "collect.receiveId=receivebase.receiveId", JoinType.inner);
    }

    @Service(url = "/ods/collect/{$0}/withdraw", method = HttpMethod.post)
    @ObjectResult
    public void withdraw(Long receiveId) throws Exception
    {
        // The remind flag is set on the service before withdrawReceive, so that call runs with
        // this page's choice.
        receiveService.setWithdrawRemind(withdrawRemind);
        receiveService.withdrawReceive(receiveId, userOnlineInfo.getUserId());
    }

    @Service
    @ObjectResult
    public void withdrawSelected() throws Exception
    {
        // With nothing selected, nothing is withdrawn and the flag is left untouched.
        if (receiveIds != null)
        {
            receiveService.setWithdrawRemind(withdrawRemind);
            receiveService.withdrawReceives(receiveIds, userOnlineInfo.getUserId());
        }
    }

    @Service(url = "/ods/collect/notifySelected", method = HttpMethod.post)
    public void notifySelected() throws Exception
    {
        // Messages only the selected receives, passing the flow instance's dept id and the current
        // user id; a null selection sends nothing.
        if (receiveIds != null)
            notifyService.sendMessage(Arrays.asList(receiveIds), getOdFlowInstance().getDeptId(),
                    userOnlineInfo.getUserId(), notifyMessage, true);
    }

    @Service(url = "/ods/collect/notifyNoEnd", method = HttpMethod.post)
    public void notifyNoEnd() throws Exception
    {
        // Ignores the selection and asks the DAO for this instance's receive ids that it counts as
        // not ended.
        List<Long> receiveIds = receiveService.getDao().getNoEndCollectIds(instanceId);
        notifyService.sendMessage(receiveIds, getOdFlowInstance().getDeptId(),
                userOnlineInfo.getUserId(), notifyMessage, true);
    }

    @Service(url = "/ods/collect/notify")
    public String showNotify() throws Exception
    {
        // Only an empty message is replaced by template text built from the flow instance, so text
        // the user already entered is kept.
        if (StringUtils.isEmpty(notifyMessage))
        {
            OdFlowInstance odFlowInstance = getOdFlowInstance();
            notifyMessage = Tools.getMessage("ods.exchange.notify.sendCollect", odFlowInstance);
        }

        return "notify";
    }

    @NotSerialized
    @Service
    public Integer getNoEndCollectCount() throws Exception
    {
        return receiveService.getDao().getNoEndCollectCount(instanceId);
    }

    @NotSerialized
    @Service
    public Integer getNoAcceptedCollectCount() throws Exception
    {
        return receiveService.getDao().getNoAcceptedCollectCount(instanceId);
    }

    protected String getComplexCondition() throws Exception
    {
        // Uses the collect alias from the inner join in beforeQuery, which also drops receives
        // that have no Collect row.
        return "collect.collectInstanceId=:instanceId";
    }

    /**
     * 重写loadPage，启用查询缓存
     *
     * @param pageNo 页码
     * @return 结果集
     * @throws Exception 所有异常
     */
    @Override
    @Transactional(mode = TransactionMode.supported)
    public QueryResult<?> loadPage(Integer pageNo) throws Exception
    {
        // Switches on query caching for the current session of the default persistence manager
        // before the inherited load runs.
        PersistenceManager.getManager("").currentSession().setCacheQuery(true);

        return super.loadPage(pageNo);
    }

    /**
     * 重写loadAll，启用查询缓存
     *
     * @return 结果集
     * @throws Exception 所有异常
     */
    @Override
    @Transactional(mode = TransactionMode.supported)
    public List<?> loadAll() throws Exception
    {
        // As in loadPage, caching is enabled before delegating.
        PersistenceManager.getManager("").currentSession().setCacheQuery(true);

        return super.loadAll();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);

        view.setCheckBoxName("receiveIds");

        String title = getOdFlowInstance().getDocument().getTitle();

        view.setTitle("征求意见跟踪-" + title);
        view.setPageTitle("征求意见跟踪 - " + title);

        // The two counts decide which bulk buttons appear: withdraw-selected only when some
        // receives are not accepted, and notify-unreplied only when some have not ended.
        Integer noEndCount = getNoEndCollectCount();
        Integer noAcceptedCount = getNoAcceptedCollectCount();

        if (noAcceptedCount > 0)
            view.addButton("从选择的部门撤回", "withdrawSelected()").setIcon(Buttons.getIcon("left3"));

        view.addButton("发消息给选择的部门", "notifySelected()").setIcon(Buttons.getIcon("phone"));

        if (noEndCount > 0)
            view.addButton("发消息给未回复的部门", "notifyNoEnd()").setIcon(Buttons.getIcon("phone"));

        view.addColumn("收文部门", "dept.deptName").setOrderFiled("dept.leftValue");
        view.addColumn("征求意见时间", new FieldCell("sendTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130");
        // An end state shows the replied label; any other state shows its own value.
        view.addColumn("状态", "state.name()=='end'?'已回复':state").setWidth("75").setAlign(Align.center);
        // Shown as read unless the state is noAccepted, withdrawn or canceled; in those states the
        // read flag decides.
        view.addColumn("已读", "(state.name()!='noAccepted'&&state.name()!='withdrawn'&&state.name()!='canceled'||read==true)? '是':'否'")
                .setAlign(Align.center).setWidth("60");
        view.addColumn("接收人", new FieldCell("receiverString").setOrderable(false)).setWidth("100");
        view.addColumn("接收时间", new FieldCell("acceptTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130");
        view.addColumn("联系人、电话和查看时间", new MoreCell("receiversInfo").setOrderable(false)).setWrap(true).setWidth("300");
        // The per-row withdraw button appears only for rows whose state is noAccepted.
        view.addColumn("撤回", new ConditionComponent().add("state.toString()=='noAccepted'", new CButton("撤回", "withdraw(${receiveId})")))
                .setWidth("60");

        view.importJs("/ods/exchange/collect_track.js");
        view.importCss("/ods/exchange/collect_track.css");

        return view;
    }
}
