/*
 * Base for personal work lists of flow steps: it builds an OQL query over OdWorkSheetItem joined
 * to its flow instance od, restricted to the current user, instances with od.state below 2, the
 * step states of the list type, and optional time, source, hidden and title conditions.
 * getQueryString assembles select, joins, where and order in that order, and subclasses extend it
 * through isDistinct, joinCatalog, where, whereStep and the view and button hooks. Parameters
 * written ?name read the property of that name and drop their condition when it is null. The class
 * also serves hiding steps and giving a step's address, and lets subclasses stop or end a step's
 * flow.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseOQLQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.flow.SystemFlowStep;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 个人的公文工作列表：当前用户各个步骤的查询行，按类型（待办、已办等）、时间和标题查询。
 * 查询语句由各部分拼成，子类可以增加连接和条件；以?开头的参数取同名属性，属性为空时条件不生效
 */
public abstract class AbstractOdWorkSheetItemList<T extends OdWorkSheetItem> extends BaseOQLQueryCrud<T>
{
    /**
     * The title an item shows (OdWorkSheetItem.getTitleText): a receive flow's own, else its document's.
     */
    protected static final String TITLE_TEXT = "(case when od.receiveId is null then od.document.titleText " +
            "else od.title end)";

    @Inject
    @NotSerialized
    protected UserOnlineInfo userOnlineInfo;

    @Inject
    @NotSerialized
    private OdFlowService service;

    /**
     * 列表的类型：all、todo（待办）、dealed（已办）、draft（草稿）
     */
    protected String type = "todo";

    /**
     * 使用列表的页面，如select
     */
    protected String page;

    private Integer catalogId;

    private String title;

    /**
     * Compared with like as given: unlike title no wildcards are added, so a plain value matches
     * only the same source name.
     */
    private String sourceName;

    private String sourceDept;

    /**
     * With time_end, bounds step.receiveTime inclusively at both ends.
     */
    private Date time_start;

    private Date time_end;

    /**
     * 在标题和正文中查找的文字
     */
    private String specialText;

    /**
     * 是否模糊查找
     */
    private boolean fuzzy;

    /**
     * Bound as :hidden, so the default false lists only items not hidden and true lists only
     * hidden ones; it also picks the label of the hide button.
     */
    private boolean hidden;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getPage()
    {
        return page;
    }

    public void setPage(String page)
    {
        this.page = page;
    }

    public Integer getCatalogId()
    {
        return catalogId;
    }

    public void setCatalogId(Integer catalogId)
    {
        this.catalogId = catalogId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public String getSourceDept()
    {
        return sourceDept;
    }

    public void setSourceDept(String sourceDept)
    {
        this.sourceDept = sourceDept;
    }

    public Date getTime_start()
    {
        return time_start;
    }

    public void setTime_start(Date time_start)
    {
        this.time_start = time_start;
    }

    public Date getTime_end()
    {
        return time_end;
    }

    public void setTime_end(Date time_end)
    {
        this.time_end = time_end;
    }

    public String getSpecialText()
    {
        return specialText;
    }

    public void setSpecialText(String specialText)
    {
        this.specialText = specialText;
    }

    public boolean isFuzzy()
    {
        return fuzzy;
    }

    public void setFuzzy(boolean fuzzy)
    {
        this.fuzzy = fuzzy;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /**
     * The user whose items are listed: the current user.
     */
    public Integer getUserId()
    {
        // Null when no login information was injected, and then getQueryString gives no query.
        return userOnlineInfo == null ? null : userOnlineInfo.getUserId();
    }

    /**
     * The step states of a list type; null for every state.
     */
    public int[] getStates(String type) throws Exception
    {
        if ("todo".equals(type))
            return new int[]{0, 1, 2};
        if ("dealed".equals(type))
            return new int[]{3};
        if ("draft".equals(type))
            return new int[]{2};

        return null;
    }

    public int[] getStates() throws Exception
    {
        // Uses the list's own type; this is the property that ?states reads.
        return getStates(type);
    }

    /**
     * The text searched for, with wildcards when fuzzy.
     */
    @NotSerialized
    public String getSpecialTextCondition()
    {
        // An empty or missing text gives null so its condition drops out; fuzzy wraps it, e.g.
        // "abc" becomes "%abc%", otherwise the text must match whole.
        if (specialText == null || specialText.length() == 0)
            return null;

        return fuzzy ? "%" + specialText + "%" : specialText;
    }

    @NotSerialized
    public String getTitleCondition()
    {
        // Always a contains match: "会议" becomes "%会议%", while an empty title gives null and no
        // title condition.
        return title == null || title.length() == 0 ? null : "%" + title + "%";
    }

    /**
     * Override to return true when joins added in joinCatalog can repeat a step row.
     */
    protected boolean isDistinct() throws Exception
    {
        return false;
    }

    /**
     * No user, no items; the newest items first.
     */
    @Override
    protected String getQueryString() throws Exception
    {
        if (getUserId() == null)
            return null;

        StringBuilder buffer = new StringBuilder("select ");
        if (isDistinct())
            buffer.append("distinct ");
        buffer.append("step from OdWorkSheetItem step");

        joinCatalog(buffer);

        // The constant 1=1 lets every condition that follows begin with " and ".
        buffer.append(" where 1=1");
        where(buffer);
        // the newest first
        buffer.append(" order by step.receiveTime desc");

        return buffer.toString();
    }

    /**
     * Joins the document flow instance of the step, as od.
     */
    protected void joinCatalog(StringBuilder buffer) throws Exception
    {
        // Overrides may add joins but must keep the od alias, which where and TITLE_TEXT refer to.
        buffer.append(" join step.od od");
    }

    protected void where(StringBuilder buffer) throws Exception
    {
        // Only the current user's steps, and only those whose od.state is below 2.
        buffer.append(" and step.userId=:userId and od.state<2");
        whereStep(buffer);
        // Both conditions test the same shown-title expression; each drops out when its property
        // is null.
        buffer.append(" and ").append(TITLE_TEXT).append(" like ?titleCondition");
        buffer.append(" and ").append(TITLE_TEXT).append(" like ?specialTextCondition");
    }

    protected void whereStep(StringBuilder buffer) throws Exception
    {
        buffer.append(" and step.receiveTime>=?time_start and step.receiveTime<=?time_end " +
                "and step.sourceName like ?sourceName");
        buffer.append(" and step.hidden=:hidden");
        // Bound to getStates(); a null array removes this condition and lists steps of every
        // state.
        buffer.append(" and step.state in ?states");
    }

    /**
     * The list of the current page, loaded when not loaded yet.
     */
    @Override
    @NotSerialized
    public List<T> getList()
    {
        // Loads once, on the first call that finds no list; later calls return the same page.
        if (super.getList() == null)
        {
            try
            {
                loadList();
            }
            catch (RuntimeException ex)
            {
                // Runtime exceptions pass through unchanged; checked ones are wrapped in
                // IllegalStateException because this getter cannot declare them.
                throw ex;
            }
            catch (Exception ex)
            {
                throw new IllegalStateException(ex);
            }
        }

        return super.getList();
    }

    /**
     * The number of items of the list's conditions.
     */
    public int loadCount() throws Exception
    {
        // A page of one row keeps the load small while the total count is computed; the page
        // number and size stay changed afterwards.
        setPageNo(1);
        setPageSize(1);
        loadList();

        return getTotalCount();
    }

    @Override
    protected Object createListView() throws Exception
    {
        return createListView0();
    }

    protected Object createListView0() throws Exception
    {
        PageTableView view = new PageTableView(!isReadOnly());
        initView(view);

        return view;
    }

    protected void initView(PageTableView view) throws Exception
    {
        view.addComponent("标题", "title");
        view.addComponent("时间", "time_start", "time_end");
        view.addButton(Buttons.query());

        addCatalogButton(view);
        addHideButton(view);
        addNoReadEndButton(view);
        addConsignButton(view);

        // The row's instanceId, stepId and od.type fill the call; openForm is expected from the
        // worksheet script imported below.
        view.setOnDblClick("openForm(${instanceId}, ${stepId}, '${od.type}')");
        // Sorted by TITLE_TEXT rather than the titleText property, so the order is computed in the
        // query with the same expression as the filter.
        view.addColumn("标题", new FieldCell("titleText")).setOrderFiled(TITLE_TEXT);
        view.addColumn("类型", "typeName").setAlign(Align.center).setWidth("60");
        view.addColumn("来自", "sourceName").setOrderFiled("step.sourceName").setWidth("130");
        view.addColumn("来文时间", new FieldCell("receiveTime", "yyyy-MM-dd HH:mm")).setOrderFiled("step.receiveTime")
                .setWidth("130");
        view.addColumn("环节", "nodeName").setOrderFiled("step.nodeName").setWidth("90");

        view.importJs("/ods/flow/worksheet.js");
        view.importCss("/ods/flow/worksheet.css");
    }

    /**
     * Filing items into the user's catalogs, ending them unread and consigning them have no service in this
     * program (no catalog of work items, no consignment of a step): these lists offer no such buttons.
     */
    protected void addCatalogButton(PageTableView view)
    {
    }

    protected void addHideButton(PageTableView view)
    {
        // A list of hidden items offers 取消隐藏 calling showItems(), any other offers 隐藏 calling
        // hideItems(); read-only lists get neither.
        if (!isReadOnly())
            view.addButton(hidden ? "取消隐藏" : "隐藏", hidden ? "showItems()" : "hideItems()");
    }

    protected void addNoReadEndButton(PageTableView view)
    {
    }

    protected void addConsignButton(PageTableView view)
    {
    }

    /**
     * Items not received yet are shown bold.
     */
    protected void setNewBold(PageTableView view)
    {
        view.importCss("/ods/flow/worksheet_new.css");
    }

    /**
     * Hides the selected items of the current user, or shows them again.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void hideItems(Long[] stepIds, boolean hide) throws Exception
    {
        // A missing array changes nothing.
        if (stepIds == null)
            return;

        for (Long stepId : stepIds)
        {
            OdFlowStepQ stepQ = getCrudDao().get(OdFlowStepQ.class, stepId);
            // Only steps that exist and belong to the current user change; other ids are skipped
            // without an error, so a request cannot hide another user's steps.
            if (stepQ != null && stepQ.getUserId() != null && stepQ.getUserId().equals(getUserId()))
            {
                stepQ.setHidden(hide);
                // Each step is saved on its own as it is changed.
                getCrudDao().update(stepQ);
            }
        }
    }

    /**
     * The address of the flow page of one of the listed steps (a row opens it).
     */
    @Service
    @ObjectResult
    public String stepUrl(Long stepId) throws Exception
    {
        return service.getStepUrl(stepId);
    }

    /**
     * Stops the flow of a step of the current user: it ends when the step's node is a last node,
     * else it stops. False when the step is not the user's or is handled already.
     */
    protected boolean stopOrEnd(Long stepId) throws Exception
    {
        // Returns false with no change when the step is missing, its state is 3 or above, there is
        // no user, or its receiver, compared as text, is not the user, e.g. user 42 must match the
        // receiver "42".
        SystemFlowStep step = OdSystemFlowDao.getInstance().getFlowStep(stepId);
        if (step == null || step.getState() >= 3 || getUserId() == null ||
                !getUserId().toString().equals(step.getReceiver()))
            return false;

        OdFlowInstance instance = service.getDao().getOdFlowInstance(step.getInstanceId());
        if (instance == null)
            return false;

        // The page class comes from the instance's type, and the step id is set first, before the
        // page's flow context is read.
        OdFlowPage flowPage = Tools.getBean(OdFlowService.getFlowPageClass(instance.getType()));
        flowPage.setStepId(stepId);
        // A node with no next nodes, null or empty, is last, so the flow ends; otherwise, and when
        // there is no node at all, it stops with endWhenStop set.
        if (flowPage.getFlowContext().getNode() != null &&
                (flowPage.getFlowContext().getNode().getNextNodeIds() == null ||
                        flowPage.getFlowContext().getNode().getNextNodeIds().isEmpty()))
        {
            flowPage.end();
        }
        else
        {
            flowPage.setEndWhenStop(true);
            flowPage.stop();
        }

        return true;
    }
}
