/*
 * Serves a paged, department-scoped list of sent receipts for the reply screen, one row per
 * ReceiptDept. The annotated fields are search filters on receipt columns, while replied is turned
 * into a clause by getComplexCondition. The constructor fixes the sort order and eager-loads the
 * receipt and its document, which the list columns read. createListView builds the search
 * components and columns, and switches to a department-grouped table when the user has several
 * authorised departments or none are known.
 */
package com.jalderia.ods.receipt;

import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Null;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.HrefCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCombox;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/receipt/receiptreply")
public class ReceiptReplyQuery1 extends DeptOwnedQuery<ReceiptDept, Long>
{


    @Inject
    private ReceiptDao dao;

    /**
     * Exact match on receipt.type. The three fields below are partial-text matches on the
     * department name, title and send number.
     */
    @Equals("receipt.type")
    private String type;


    @Like("receipt.dept.deptName")
    private String deptName;

    @Like("receipt.title")
    private String title;


    @Like("receipt.sendNumber")
    private String sendNumber;

    /**
     * time_start and time_end are the lower and upper bounds on receipt.sendTime, filled from the
     * single "发送时间" range component added in createListView.
     */
    @Lower(column = "receipt.sendTime")
    private Date time_start;

    @Upper(column = "receipt.sendTime")
    private Date time_end;

    /**
     * Kept out of the automatic filters because getComplexCondition maps it to
     * receiptReply.replied itself; null means no reply filter.
     */
    @NotCondition
    private Boolean replied;

    public ReceiptReplyQuery1()
    {
        // Primary sort key, so rows are grouped by reply state before any date ordering.
        addOrderBy("replied");
        // Second key: a null deadline, or one more than seven days gone, sorts as the current
        // time, and any other deadline sorts as itself. For example, a deadline 3 days ago sorts
        // as that date, while one 10 days ago gives addDay = 3 days ago < now and sorts as now.
        addOrderBy("case when receipt.deadline is null or addDay(receipt.deadline, 7) < sysdate() then sysdate() else receipt.deadline end");
        // Ties fall to the most recently sent receipt first.
        addOrderBy("receipt.sendTime", OrderType.desc);

        // The title, number, send-time and deadline columns all read through receipt and
        // receipt.document, so both are loaded with each row.
        addForceLoad("receipt");
        addForceLoad("receipt.document");
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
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

    public Boolean getReplied()
    {
        return replied;
    }

    public void setReplied(Boolean replied)
    {
        this.replied = replied;
    }

    /**
     * Always limits the list to receipts with sended=1. When replied is true it adds replied=1.
     * When replied is false it also accepts a null value, so a row with no reply value counts as
     * not replied.
     */
    protected String getComplexCondition() throws Exception
    {
        String condition = "receipt.sended=1";
        if (!Null.isNull(replied))
        {
            if (replied)
            {
                condition += " and receiptReply.replied=1";
            } else
            {
                condition += " and (receiptReply.replied is null or receiptReply.replied=0)";
            }
        }
        return condition;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        setDefaultDeptId();
    }

    protected Object createListView() throws Exception
    {
        // Uses a plain table only when authDeptIds is known and holds at most one department. A
        // null list or several departments gives the table grouped by deptId.
        PageTableView pageTableView = authDeptIds != null && authDeptIds.size() <= 1 ? new PageTableView(false) :
                new ComplexTableView(new AuthDeptDisplay(), "deptId", false);

        pageTableView.addComponent("文件标题", "title");
        pageTableView.addComponent("发文字号", "sendNumber");
        // The combo posts the strings "false"/"true", which bind to the Boolean replied filter. An
        // empty choice leaves it null.
        pageTableView.addComponent("状态", new CCombox("replied", new Object[]{
                new KeyValue("false", "未反馈"),
                new KeyValue("true", "已反馈")
        }));

        pageTableView.addMoreComponent("发送时间", "time_start", "time_end");


        // Passes 0 and an empty state name when the row has no receiveBase, so the script call is
        // still well-formed.
        pageTableView.addColumn("文件标题", new HrefCell("receipt.document.title")
                .setAction("showReceive(${receiveBase==null?0:receiveBase.receiveId},'${receiveBase==null?'':receiveBase.state.name()}')"))
                .setWrap(true);
        pageTableView.addColumn("批示件文号", "receipt.document.sendNumber")
                .setWidth("180").setWrap(true);
        pageTableView.addColumn("交办时间", new FieldCell("receipt.sendTime", "yyy-MM-dd HH:mm"))
                .setWidth("135").setAlign(Align.center);
        pageTableView.addColumn("回复时限", new FieldCell("receipt.deadline", "yyy-MM-dd HH:mm"))
                .setWidth("135").setAlign(Align.center);
        // A receive record still in noAccepted shows "未接收" before the reply flag is checked.
        // Otherwise replied==1 decides between the two reply labels.
        pageTableView.addColumn("状态", "(receiveBase!=null&&receiveBase.state.name()=='noAccepted')?'未接收':(replied==1?'已反馈':'未反馈')")
                .setWidth("80").setAlign(Align.center);
        // Like the title link, passes receiveId 0 when there is no receiveBase.
        pageTableView.addColumn("回执填报", new CButton("回执填报", "showReceipt(${receiveBase==null?0:receiveBase.receiveId})"));

        pageTableView.defaultInit();

        pageTableView.importJs("/ods/receipt/replyquery.js");

        return pageTableView;
    }
}
