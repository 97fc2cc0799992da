/*
 * Lists department copies of sent assign-type receipts for the departments the user may act for,
 * with filters on title, number, send time range and replied state. The annotated fields become
 * query conditions automatically, except replied, which getComplexCondition turns into SQL by
 * hand. createListView picks either a plain table or a table keyed on department, and defines the
 * filter widgets and the columns, whose script actions open the received document or its reply
 * form.
 */
package com.jalderia.ods.receipt.assign;

import com.jalderia.ods.receipt.ReceiptDao;
import com.jalderia.ods.receipt.ReceiptDept;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Null;
import net.cyan.crud.OrderType;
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

/**
 * 批办笺的分单的查询
 */
@Service(url = "/ods/receipt/assign/receiptdeptreply")
public class AssignReceiptDeptQuery extends DeptOwnedQuery<ReceiptDept, Long>
{
    /**
     * 收文单的Dao
     */
    @Inject
    private ReceiptDao dao;

    /**
     * 文件标题
     */
    @Like("receipt.title")
    private String title;

    /**
     * 批示件文号
     */
    @Like("receipt.sendNumber")
    private String sendNumber;

    /**
     * 发送开始时间
     */
    @Lower(column = "receipt.sendTime")
    private Date time_start;

    /**
     * 发送结束时间
     */
    @Upper(column = "receipt.sendTime")
    private Date time_end;

    /**
     * 是否已经反馈了
     */
    @NotCondition
    private Boolean replied;

    /**
     * Rows sort first by replied, then by a deadline key, then by send time with the newest first.
     */
    public AssignReceiptDeptQuery()
    {
        addOrderBy("replied");
        // The key is the deadline itself, unless the deadline is missing or more than seven days
        // past, in which case the key is the current time. Example: a deadline three days ago plus
        // seven days lies four days ahead, so the row keeps its own date and sorts ahead of a row
        // with no deadline, which takes now.
        addOrderBy("case when receipt.deadline is null or addDay(receipt.deadline, 7) < sysdate() then sysdate() " +
                "else receipt.deadline end");
        addOrderBy("receipt.sendTime", OrderType.desc);

        // The columns and filters read fields of receipt and receipt.document, so both relations
        // are loaded with each row.
        addForceLoad("receipt");
        addForceLoad("receipt.document");
    }


    /**
     * 获取文件标题
     *
     * @return 文件标题
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * 设置文件标题
     *
     * @param title 文件标题
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * 获取批示件文号
     *
     * @return 批示件文号
     */
    public String getSendNumber()
    {
        return sendNumber;
    }

    /**
     * 设置批示件文号
     *
     * @param sendNumber 批示件文号
     */
    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    /**
     * 获取发送开始时间
     *
     * @return 发送开始时间
     */
    public Date getTime_start()
    {
        return time_start;
    }

    /**
     * 设置发送开始时间
     *
     * @param time_start 发送开始时间
     */
    public void setTime_start(Date time_start)
    {
        this.time_start = time_start;
    }

    /**
     * 获取发送结束时间
     *
     * @return 发送结束时间
     */
    public Date getTime_end()
    {
        return time_end;
    }

    /**
     * 设置发送结束时间
     *
     * @param time_end 发送结束时间
     */
    public void setTime_end(Date time_end)
    {
        this.time_end = time_end;
    }

    /**
     * 获取是否已经反馈了
     *
     * @return 是否已经反馈了
     */
    public Boolean getReplied()
    {
        return replied;
    }

    /**
     * 设置是否已经反馈了
     *
     * @param replied 是否已经反馈了
     */
    public void setReplied(Boolean replied)
    {
        this.replied = replied;
    }

    /**
     * Only sent receipts of type assign are listed. A null replied adds no condition, so both
     * states show; false also matches rows whose replied is null.
     */
    protected String getComplexCondition() throws Exception
    {
        String complexCondition = "receipt.sended=1 and receipt.type='assign'";

        if (!Null.isNull(replied))
            if (replied)
                complexCondition += " and receiptReply.replied=1";
            else
                complexCondition += " and (receiptReply.replied is null or receiptReply.replied=0)";

        return complexCondition;
    }


    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        // Runs after the parent's preparation, so a default department is set before the list is
        // shown.
        setDefaultDeptId();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view;
        // With at most one permitted department a plain paged table is used; with more
        // departments, or when authDeptIds is null, a ComplexTableView keyed on deptId with
        // AuthDeptDisplay is used.
        if (authDeptIds != null && authDeptIds.size() <= 1)
            view = new PageTableView(false);
        else
            view = new ComplexTableView(new AuthDeptDisplay(), "deptId", false);

        view.addComponent("文件标题", "title");
        view.addComponent("批示件文号", "sendNumber");
        // The choice values are the strings "false" and "true", which fill the Boolean replied
        // filter.
        view.addComponent("状态", new CCombox("replied", new Object[]
                {new KeyValue("false", "未反馈"), new KeyValue("true", "已反馈")}));
        view.addMoreComponent("交办时间", "time_start", "time_end");

        // When a row has no receiveBase, the action is passed 0 and an empty state, so the script
        // still receives both arguments.
        view.addColumn("文件标题", new HrefCell("receipt.document.title").setAction(
                "showReceive(${receiveBase==null?0:receiveBase.receiveId},'${receiveBase==null?'':receiveBase.state.name()}')"))
                .setWrap(true);
        view.addColumn("批示件文号", "receipt.document.sendNumber").setWidth("180").setWrap(true);
        view.addColumn("发送时间", new FieldCell("receipt.sendTime", "yyy-MM-dd HH:mm")).setWidth("135")
                .setAlign(Align.center);
        view.addColumn("回复时限", new FieldCell("receipt.deadline", "yyy-MM-dd HH:mm")).setWidth("135")
                .setAlign(Align.center);
        // A copy whose receiveBase state is noAccepted shows as not received whatever its replied
        // flag; otherwise replied equal to 1 decides between replied and not replied.
        view.addColumn("状态", "(receiveBase!=null&&receiveBase.state.name()=='noAccepted')?'未接收':" +
                "(replied==1?'已反馈':'未反馈')").setWidth("80").setAlign(Align.center);
        view.addColumn("回执填报", new CButton("回执填报", "showReceipt(${receiveBase==null?0:receiveBase.receiveId})"));

        view.defaultInit();
        view.importJs("/ods/receipt/replyquery.js");

        return view;

    }
}
