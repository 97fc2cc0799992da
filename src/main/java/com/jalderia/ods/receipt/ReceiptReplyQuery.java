/*
 * Lists the departments (ReceiptDept rows) of one receipt with their reply state, at
 * /ods/receipt/receiptreplyquery. Row order follows the receipt's ReceiptOrderType. The replied
 * filter is written by hand in getComplexCondition, because a missing reply must count as not
 * replied. With signIn set, the view becomes a bare numbered department list, and exports default
 * to a sign-in file name. cancelReceipt takes a department off the receipt and deletes the receipt
 * once none remain. sendMessage sends one department a reminder to reply.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.CMoreButton;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.MoreCell;
import net.cyan.crud.view.components.CCombox;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/receipt/receiptreplyquery")
public class ReceiptReplyQuery extends BaseQueryCrud<ReceiptDept, Long>
{
    @Inject
    private ReceiptDao dao;

    private Long receiptId;

    /**
     * Like match applied to the joined department's deptName.
     */
    @Like("dept.deptName")
    private String deptName;

    /**
     * Excluded from automatic conditions; getComplexCondition translates it instead.
     */
    @NotCondition
    private Boolean replied;

    private Boolean signIn;

    @NotSerialized
    private Receipt receipt;

    /**
     * The receipt is cached after the first successful load; it can still be null, and callers
     * check for that.
     */
    public Receipt getReceipt() throws Exception
    {
        if (receipt == null)
        {
            receipt = dao.getReceipt(receiptId);
        }
        return receipt;
    }

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public Boolean getReplied()
    {
        return replied;
    }

    public void setReplied(Boolean replied)
    {
        this.replied = replied;
    }

    public Boolean getSignIn()
    {
        return signIn;
    }

    public void setSignIn(Boolean signIn)
    {
        this.signIn = signIn;
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();

        ReceiptOrderType orderType = getReceipt() == null ? null : getReceipt().getOrderType();

        // A null order type is treated like RECEIPT_DEPT: receipt order first, then department
        // tree position, then replied rows, latest reply first.
        if (orderType == null || orderType == ReceiptOrderType.RECEIPT_DEPT)
        {
            addOrderBy("orderId");
            addOrderBy("dept.leftValue");
            addOrderBy("replied", OrderType.desc);
            addOrderBy("receiptReply.replyTime", OrderType.desc);
        } else if (orderType == ReceiptOrderType.ORGAN_DEPT)
        {
            addOrderBy("dept.leftValue");
            addOrderBy("replied", OrderType.desc);
            addOrderBy("receiptReply.replyTime", OrderType.desc);
        }
        else
        {
            // REPLYTIME, the remaining constant: replied departments first, most recent reply
            // first, then receipt order.
            addOrderBy("replied", OrderType.desc);
            addOrderBy("receiptReply.replyTime", OrderType.desc);
            addOrderBy("orderId");
            addOrderBy("dept.leftValue");
        } 
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Always limited to the receipt. With replied=false, the condition becomes "receiptId =
        // :receiptId and (receiptReply.replied is null or receiptReply.replied=0)", so departments
        // without any reply record count as unreplied.
        String s = "receiptId = :receiptId";

        if (!Null.isNull(replied))
        {
            if (replied)
                s += " and receiptReply.replied=1";
            else
                s += " and (receiptReply.replied is null or receiptReply.replied=0)";
        }

        return s;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        // Sign-in mode shows only an index and the department name, with no filters, actions or
        // query button.
        if (signIn != null && signIn)
        {
            view.addColumn("序号", "crud$.index()");
            view.addColumn("部门", "dept.deptName");
        } else
        {
            view.addComponent("部门名称", "deptName");
            // The combo sends the strings "false" and "true", which bind to the Boolean replied
            // filter.
            view.addComponent("状态", new CCombox("replied", new KeyValue("false", "未反馈"), new KeyValue("true", "已反馈")));


            ReceiptOrderType orderType = getReceipt() == null ? null : getReceipt().getOrderType();

            // Sorting by department name follows the receipt's ordering: leftValue for ORGAN_DEPT,
            // otherwise orderId.
            view.addColumn("部门名称", "dept.deptName").setOrderFiled(orderType == ReceiptOrderType.ORGAN_DEPT ? "dept.leftValue" : "orderId");
            view.addColumn("状态", new FieldCell("replied==1?'已反馈':'未反馈'")).setAlign(Align.center).setWidth("80").setOrderFiled("replied");
            view.addColumn("反馈时间", new FieldCell("receiptReply.replyTime", "yyyy-MM-dd HH:mm")).setWidth("140");
            view.addColumn("联系人、电话", new MoreCell("linkInfo").setOrderable(false)).setWrap(true).setWidth("300");

            CMoreButton actions = new CMoreButton();
            actions.setShowCount(3);

            // The reminder action only appears for rows whose replied value is 0.
            actions.addItem("提醒反馈", "remind(${receiptId},${deptId})").setCondition("${replied==0}");

            // The third argument tells cancelReceipt whether a reply row must also be deleted.
            actions.addItem("取消回执", "cancelReceipt(${receiptId},${deptId},${replied==1?'true':'false'})");
            actions.addItem("代填报", "fillReceipt(${receipt.documentId},${deptId})");

            view.addColumn("操作", actions).setWidth("200").setLocked(true);

            // remind, cancelReceipt and fillReceipt, called in the action strings above, are
            // script functions in this file.
            view.importJs("/ods/receipt/query.js");

            view.addButton(Buttons.query());
        }

        return view;
    }

    /**
     * Takes the receipt back from a department; true when it was the last one and the receipt is deleted.
     */
    @Transactional
    @Service
    @ObjectResult
    public boolean cancelReceipt(Long receiptId, Integer deptId, Boolean hasReplied) throws Exception
    {
        // hasReplied is unboxed, so it must not be null; when true, the department's ReceiptReply
        // keyed by receiptId and deptId is deleted first.
        if (hasReplied)
            dao.delete(ReceiptReply.class, receiptId, deptId);
        dao.deleteReceiptDept(receiptId, deptId);

        // The count is taken after this department is removed. When it reaches 0, the receipt is
        // deleted, and its document's receiptId is cleared to Null.Long in the same transaction.
        if (dao.getReceiptDeptSize(receiptId) == 0)
        {
            dao.deleteReceipt(receiptId);

            OfficeDocument document = dao.getDocumentByReceiptId(receiptId);
            document.setReceiptId(Null.Long);
            dao.update(document);
            return true;
        }
        return false;
    }

    @ObjectResult
    @Service
    public String sendMessage(Long receiptId, Integer deptId) throws Exception
    {
        Dept dept = dao.load(Dept.class, deptId);

        Receipt receipt = dao.getReceipt(receiptId);

        Message message = new Message();
        message.setApp("od_receipt");
        // The reminder text comes from the message key filled with the receipt, and is marked as
        // sent from the receipt's own department.
        message.setMessage(Tools.getMessage("ods.receipt.replyRemind", receipt));
        message.setForce(true);
        message.setFromDeptId(receipt.getDeptId());

        // sms is added to the online methods returned here, so the reminder also goes out by SMS.
        List<String> methods = Message.getOnlineMethods();

        methods.add("sms");
        message.setMethods(methods);
        // Sent to the target department under the notify type "od_exchange_notify".
        message.sendTo("od_exchange_notify", deptId);

        // Returns the name of the reminded department.
        return dept.getDeptName();
    }

    @Override
    protected ExportParameters getExportParameters() throws Exception
    {
        ExportParameters parameters = super.getExportParameters();
        // In sign-in mode, the file name 签到表 is used only when the caller gives none.
        if (signIn != null && signIn)
        {
            if (StringUtils.isEmpty(parameters.getFileName()))
            {
                parameters.setFileName("签到表"); //设置默认文件名
            }
        }
        return parameters;
    }
}
