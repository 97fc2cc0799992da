/*
 * Shows every receipt for one receipt id at /message/sms/reply1: rows whose own receiptId matches,
 * or whose sent SMS carries it. Rows are ordered by send time and can be exported or cancelled
 * through the DAO.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 短信回复情况查询
 */
@Service(url = "/message/sms/reply1")
public class SmsReplyQuery1 extends BaseQueryCrud<SmsReceipt, Long>
{
    @Inject
    private SmsDao dao;

    /**
     * Not an automatic condition; it fills :receiptId in getComplexCondition.
     */
    @NotCondition
    private String receiptId;

    public SmsReplyQuery1()
    {
        addOrderBy("sms.sendTime");
    }

    public String getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(String receiptId)
    {
        this.receiptId = receiptId;
    }

    @Service(method = HttpMethod.post)
    public boolean cancel() throws Exception
    {
        // Cancels the selected rows' keys; true only when the DAO reports at least one cancelled
        // SMS.
        return dao.cancelSms(getKeys()) > 0;
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        return "receiptId=:receiptId or sms.receiptId=:receiptId";
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);
        view.setTitle("短信回复情况");
        view.importJs("/platform/message/sms.js");

        view.addButton(Buttons.export("xls"));

        view.addColumn("发送内容", "sms.content").setAutoExpand(true).setWrap(true);
        view.addColumn("发送时间", new FieldCell("sms.sendTime", "yyyy-MM-dd HH:mm")).setWidth("130");

        // A cancelled log shows its state in place of a receive time, while sorting still uses
        // receiveTime.
        view.addColumn("接收时间", new FieldCell("smsLog.state.name()=='canceled'?smsLog.state:receiveTime")
                .setFormat("yyyy-MM-dd HH:mm"))
                .setAlign(Align.right).setOrderFiled("receiveTime").setWidth("130");

        view.addColumn("回复内容", "content").setWidth("250").setWrap(true);
        view.addColumn("回复时间", new FieldCell("firstReplyTime", "yyyy-MM-dd HH:mm")).setWidth("130");

        return view;
    }

    @Override
    protected ExportParameters getExportParameters() throws Exception
    {
        return new ExportParameters("短信回复情况");
    }
}
