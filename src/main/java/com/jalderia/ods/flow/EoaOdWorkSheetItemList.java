/*
 * Worksheet list service that extends the common office-document work list with leader-approval
 * data. It joins every step to its ApprovalInstance row and narrows results by approval state,
 * approval-time range and end type taken from its own query fields. It also builds a view with a
 * title link, optional end-handling buttons and a tracking link, and exposes endpoints to check
 * for a form backup and to stop a step. approvalStatus drives both the SQL filter and whether the
 * action column is shown.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dao.yf.LeaderSignDao;
import com.jalderia.ods.e_oa.entity.yf.ApprovalEndType;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.HtmlUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.HrefCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

/**
 * 我的工作列表
 *
 */
@Service(url = "/ods/flow/eoaworksheet")
public class EoaOdWorkSheetItemList<T extends OdWorkSheetItem> extends AbstractOdWorkSheetItemList<OdWorkSheetItem>
{
    @Inject
    private LeaderSignDao leaderSignDao;
    @Inject
    private EOADao templateDao;

    //批签办结方式的查询
    private Integer approvalStatus;

    public ApprovalEndType getApprovalEndType()
    {
        return approvalEndType;
    }

    public void setApprovalEndType(ApprovalEndType approvalEndType)
    {
        this.approvalEndType = approvalEndType;
    }

    //办结方式
    private ApprovalEndType approvalEndType;

    /**
     * Lower and upper bounds of the approval-time filter, filled by the range component in
     * initView and bound by name in whereApprovalLeader.
     */
    @Lower
    private Date approvalTimeStart;

    @Upper
    private Date approvalTimeEnd;

    public Date getApprovalTimeStart()
    {
        return approvalTimeStart;
    }

    public void setApprovalTimeStart(Date approvalTimeStart)
    {
        this.approvalTimeStart = approvalTimeStart;
    }

    public Date getApprovalTimeEnd()
    {
        return approvalTimeEnd;
    }

    public void setApprovalTimeEnd(Date approvalTimeEnd)
    {
        this.approvalTimeEnd = approvalTimeEnd;
    }

    public Integer getApprovalStatus()
    {
        return approvalStatus;
    }

    public void setApprovalStatus(Integer approvalStatus)
    {
        this.approvalStatus = approvalStatus;
    }

    /**
     * The approval list is always queried as distinct; other list types keep the parent's choice.
     */
    protected boolean isDistinct() throws Exception
    {
        if ("approval".equals(type))
            return true;

        return super.isDistinct();
    }

    /**
     * The approval list uses its own fixed set of step state codes; other types defer to the
     * parent.
     */
    public int[] getStates(String type) throws Exception
    {
        if ("approval".equals(type))
            return new int[]{0, 2, 6, 7, 15, 3, 14, 12, 13, 14, 9, 10, 11, 18, 1};
        else
            return super.getStates(type);
    }

    protected void initView(PageTableView view) throws Exception
    {
        String type = getType();

        view.addComponent("标题", "title").setWidth("75px");

        view.addComponent("新建呈批时间", "approvalTimeStart", "approvalTimeEnd");

        // The end-type filter appears only on the dealed list.
        if ("dealed".equals(type)) {
            view.addComponent("办结方式", "approvalEndType");
        }

        view.addButton(Buttons.query());
        // The ${...} placeholders are filled from each row, so a double click opens that row's
        // form.
        view.setOnDblClick("openForm(${instanceId}, ${stepId}, '${od.type}')");

        view.addColumn("标题", new HrefCell(new FieldCell("titleText"))
        {
            @Override
            public String display(Object entity) throws Exception
            {
                T item = (T) entity;

                StringBuilder buffer = new StringBuilder();

                buffer.append("<span class='title'><a href=\"#\" onclick=\"openForm(")
                        .append(item.getInstanceId()).append(",").append(item.getStepId()).append(",'")
                        .append(item.getOd().getType()).append("');return false;\"");
                buffer.append(">");

                // Priority comes from the od record and falls back to its document. It is shown in
                // brackets unless it is empty or one of the three ordinary values, so an empty od
                // priority with a document priority of X renders [X].
                String priority = item.getOd().getPriority();
                if (StringUtils.isEmpty(priority))
                    priority = item.getOd().getDocument().getPriority();
                if (!StringUtils.isEmpty(priority) && !"普通".equals(priority) &&
                        !"平件".equals(priority) && !"常规".equals(priority))
                    buffer.append("<span class=\"priority\">[").append(priority).append("]</span>");

                // The tag falls back to the simple name; when both are empty no tag span is
                // written.
                String tag = item.getOd().getTag();
                if (StringUtils.isEmpty(tag))
                    tag = item.getOd().getSimpleName();
                if (!StringUtils.isEmpty(tag))
                    buffer.append("<span class=\"tag\">[").append(tag).append("]</span>");

                buffer.append(HtmlUtils.escapeHtml(item.getTitleText()));

                buffer.append("</a></span>");

                return buffer.toString();
            }
        }).setOrderFiled("od.document.title").setWidth("220").setAutoExpand(true);

        // Elapsed workdays are shown only outside a catalog, not for drafts, and not on the select
        // page.
        if (getCatalogId() == null && !"draft".equals(type) && !"select".equals(page))
            view.addColumn("已用时间", new FieldCell("workday").setOrderable(false).setUnit("工作日")).
                    setWidth("100").setAlign(Align.center);

        // The action column exists only when filtering fully approved items (status 1); each
        // button shows on a row when crud$.isDisplayButton(this, n) holds for index 0, 1 or 2.
        if (approvalStatus != null && approvalStatus == 1)
        {
            view.addColumn("操作",
                    new CUnion(new Component[]{
                            new ConditionComponent().add("crud$.isDisplayButton(this, 0)",
                                    new CButton("办结", "directEnd(${stepId}, ${instanceId}, '${titleText}')")),
                            new ConditionComponent().add("crud$.isDisplayButton(this, 1)",
                                    new CButton("转办", "endTurnSend(${stepId}, ${instanceId}, '${titleText}')")),
                            new ConditionComponent().add("crud$.isDisplayButton(this, 2)",
                                    new CButton("上会", "endMeet(${stepId}, ${instanceId}, '${titleText}')"))
                    })).setWidth("200");
        }

        // Rows whose flowTag is 'copy' get no tracking link.
        view.addColumn("跟踪", new ConditionComponent().add("flowTag!='copy'",
                new CHref("跟踪").setAction("track(${stepId})"))).setWidth("100");
        view.addButton(Buttons.export("xls"));

        if ("approval".equals(type))
            setNewBold(view);

        view.importJs("/ods/flow/worksheet.js");
        view.importCss("/ods/flow/worksheet.css");

        view.importJs("/ods/e_oa/js/yf/eoaBusinessEnd.js");
    }

    /**
     * Returns 1 when getFormBakById finds a backup for the instance and 0 when it returns null.
     */
    @Service(url = "/ods/eoa/isOpenFormBak", method = HttpMethod.get)
    @ObjectResult
    public Integer isOpenFormBak(Long instanceId)
    {
       return templateDao.getFormBakById(instanceId, null,null,null) == null ? 0 : 1;
    }
    @Override
    protected void joinCatalog(StringBuilder buffer) throws Exception
    {
        // The parent's joins come first, then ApprovalInstance under alias ai, which
        // whereApprovalLeader relies on; the join drops steps without a matching approval row.
        super.joinCatalog(buffer);
        joinApprovalLeader(buffer);
    }

    @Override
    protected void where(StringBuilder buffer) throws Exception
    {
        super.where(buffer);
        whereApprovalLeader(buffer);
    }

    public void joinApprovalLeader(StringBuilder buffer)
    {
        buffer.append(" join ApprovalInstance ai on step.instanceId = ai.instanceId ");
    }

    protected void whereApprovalLeader(StringBuilder buffer) throws Exception
    {
        // Status 0 keeps items not yet fully approved or with no leaders, and status 1 keeps items
        // where every leader approved and there is at least one leader. For example, leaderCount 3
        // with approvalCount 3 matches status 1, and leaderCount 0 matches status 0; a null status
        // adds no status condition.
        if (approvalStatus != null && approvalStatus == 0)
            buffer.append(" and (ai.leaderCount <> ai.approvalCount or ai.leaderCount = 0)");
        else if (approvalStatus != null && approvalStatus == 1)
            buffer.append(" and ai.leaderCount = ai.approvalCount and ai.leaderCount <> 0");

        // The time-range and end-type conditions are always appended, with named parameters bound
        // from this object's fields.
        buffer.append(" and ai.approvalTime>=?approvalTimeStart and ai.approvalTime<=?approvalTimeEnd and ai.endType = ?approvalEndType"
        );
    }

    @Service(method = HttpMethod.post)
    @Transactional
    public void stopEoa(Long stepId) throws Exception
    {
        // Throws NoErrorException with the message key when stopOrEnd returns false; the call runs
        // in a transaction.
        if (!stopOrEnd(stepId))
            throw new NoErrorException("platform.flow.noAuthToStop");
    }
}
