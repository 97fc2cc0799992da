/*
 * Serves the /ods/receivelist page: a paged list of ReceiveBase rows filtered by the annotated
 * fields and ordered by newest send time, plus the accept action that each row's button reaches.
 * The Like, In, Equals, Lower and Upper fields become conditions on their columns, time_start and
 * time_end both on sendTime, and are set through their setters from the request, as the addresses
 * from ReceiveBase.getReceiveUrls do. accept checks the user's department or od_exchange
 * authority, then either reopens the receive's existing flow or picks the receive business of the
 * first matching department in the department chain and starts a receive flow through
 * ReceiveFlowStartContext, returning the step's address.
 */
package com.jalderia.ods.exchange;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.business.BusinessService;
import com.jalderia.ods.business.BusinessTag;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.ods.flow.ReceiveFlowStartContext;
import com.jalderia.ods.receipt.ReceiptDao;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.In;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.util.JoinType;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

/**
 * 收文的查询：各单位的接收记录，按标题、文号、状态（可以多个）、类型和发送时间，新收到的在前
 */
@Service(url = "/ods/receivelist")
public class ReceiveQuery extends DeptOwnedQuery<ReceiveBase, Long>
{
    @Inject
    @NotSerialized
    protected ReceiptDao receiptDao;

    @Inject
    @NotSerialized
    private BusinessService businessService;

    @Inject
    @NotSerialized
    private DeptService deptService;

    @Like
    private String title;

    @Like
    private String sendNumber;

    /**
     * An In condition: a row matches when its state equals any listed value, e.g. state=noAccepted
     * lists only unaccepted receives.
     */
    @In
    private ReceiveState[] state;

    @Equals
    private ReceiveType type;

    /**
     * This and time_end bound the same sendTime column from below and above.
     */
    @Lower(column = "sendTime")
    private Date time_start;

    @Upper(column = "sendTime")
    private Date time_end;

    public ReceiveQuery()
    {
        // Set in the constructor, so every list starts with the latest sendTime first.
        addOrderBy("sendTime", OrderType.desc);
    }

    @Override
    public String getAlias()
    {
        // The alias of ReceiveBase in the generated query; on clauses passed to join refer to the
        // receive rows by it.
        return "r";
    }

    /**
     * Joins an entity with an inner join.
     */
    public void join(Class<?> entityType, String alias, String on)
    {
        // With an inner join, receive rows that have no matching row of the joined entity drop out
        // of the list.
        join(entityType, alias, on, JoinType.inner);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public ReceiveState[] getState()
    {
        return state;
    }

    public void setState(ReceiveState[] state)
    {
        this.state = state;
    }

    public ReceiveType getType()
    {
        return type;
    }

    public void setType(ReceiveType type)
    {
        this.type = type;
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

    /**
     * The receives: title, number, sending department, send time and state, searched by title, number and time.
     */
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("标题", "title");
        view.addComponent("文号", "sendNumber");
        view.addMoreComponent("发送时间", "time_start", "time_end");

        view.addColumn("标题", "title").setWrap(true);
        view.addColumn("文号", "sendNumber").setWidth("120").setWrap(true);
        view.addColumn("来文单位", "sourceDeptName").setWidth("150");
        view.addColumn("发送时间", new FieldCell("sendTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130")
                .setAlign(Align.center);
        view.addColumn("状态", "state").setWidth("75").setAlign(Align.center);
        // The row's receiveId replaces ${receiveId}; crud$.accept comes from the script imported
        // below.
        view.addColumn("办理", new CButton("接收/办理", "crud$.accept(${receiveId})")).setWidth("75")
                .setAlign(Align.center);

        view.addButton(Buttons.query());
        view.importJs("/ods/flow/receive.js");

        return view;
    }

    /**
     * Accepts a receive of the user's department: the department's receive business (its own, or
     * the nearest upper department's) starts a flow on the received document; the address of the
     * flow's step. A receive accepted already opens the last step of its flow.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public String accept(Long receiveId) throws Exception
    {
        // Looked up by key; an unknown id ends in the receiveNotExists error.
        ReceiveBase receiveBase = getCrudDao().get(ReceiveBase.class, receiveId);
        if (receiveBase == null)
            throw new NoErrorException("ods.exchange.receiveNotExists", receiveId);
        // Allowed when the receiving department is one of the user's own departments or the user
        // holds od_exchange authority over it; the check comes before the state check, so an
        // unauthorized user learns nothing about the record's state.
        if (!userOnlineInfo.getDeptIds().contains(receiveBase.getDeptId()) &&
                !userOnlineInfo.hasAuth("od_exchange", receiveBase.getDeptId()))
            throw new NoErrorException("common.no_auth_record");

        // Any state other than noAccepted means the receive was accepted before, so no second flow
        // is started.
        if (receiveBase.getState() != ReceiveState.noAccepted)
        {
            // Only the first instance bound to this receiveId is used; when none exists the
            // receive counts as accepted with nothing to open.
            OdFlowInstance instance = getCrudDao().oqlQueryFirst("select i from OdFlowInstance i where " +
                    "i.receiveId=:1", receiveId);
            if (instance == null)
                throw new NoErrorException("ods.exchange.receiveAccepted");
            return OdFlowService.getLastStepUrl(instance);
        }

        DeptInfo dept = deptService.getDept(receiveBase.getDeptId());
        // When the department service does not know the department, the chain is just the
        // department itself; the loop below prefers departments in this list's order, so the order
        // decides whose business wins.
        List<Integer> deptIds = dept == null ? Collections.singletonList(receiveBase.getDeptId()) :
                dept.allParentDeptIds();
        // Receive businesses tagged exchange that are selectable for these departments; a
        // department may own none.
        List<BusinessModel> businesses = businessService.getSelectableBusinesses(receiveBase.getDeptId(),
                new String[]{"receive"}, BusinessTag.exchange, deptIds);
        BusinessModel business = null;
        // The outer loop walks departments in order and stops, through the business == null test,
        // at the first one owning a business, e.g. chain [5, 2, 1] with businesses of 2 and 1
        // picks department 2's; the inner break only leaves the inner loop.
        for (int i = 0; i < deptIds.size() && business == null; i++)
        {
            for (BusinessModel b : businesses)
            {
                if (b.getDeptId().equals(deptIds.get(i)))
                {
                    business = b;
                    break;
                }
            }
        }
        // No department in the chain owns a receive business, so no flow can start.
        if (business == null)
            throw new NoErrorException("ods.flow.businessNotExists", "receive");

        BusinessContext businessContext = new BusinessContext();
        businessContext.setUser(userOnlineInfo);
        businessContext.put("ip", userOnlineInfo.getIp());
        // The business department is the receiving department, not the user's, so a user acting
        // through od_exchange authority starts the flow for the receiving department.
        businessContext.setBusinessDeptId(receiveBase.getDeptId());

        // The receive id, business and context are all set before start(); stepId and flowTag are
        // read only after it.
        ReceiveFlowStartContext context = ReceiveFlowStartContext.create();
        context.setReceiveId(receiveId);
        context.setBusinessId(business.getBusinessId());
        context.setBusinessContext(businessContext);
        context.start();

        // The address of the step the new flow created, so the browser goes straight to handling
        // it.
        return OdFlowService.getStepUrl(context.getStepId(), context.getFlowTag());
    }
}
