/*
 * Lists received SMS replies (receipts whose reply content is not null) at /message/sms/reply and
 * lets a user answer them by SMS. Request fields for recipient name, phone and reply-time range
 * become query conditions, and getComplexCondition adds a visibility rule from the logged-in
 * user's identity and department ids. createListView builds the searchable, exportable page table,
 * whose per-row buttons call reply with a receipt id. reply looks up that receipt's reply phones
 * through the DAO and sends one Message to all of them.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.message.Message;

import java.sql.Date;
import java.util.Collection;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

@Service(url = "/message/sms/reply")
public class SmsReplyQuery extends BaseQueryCrud<SmsReceipt, Long>
{
    @Inject
    private SmsDao dao;

    @Like
    private String userName;

    @Like
    private String phone;

    /**
     * time_start and time_end bound firstReplyTime from below and above; either may be left null.
     */
    @Lower(column = "firstReplyTime")
    private Date time_start;

    @Upper(column = "firstReplyTime")
    private Date time_end;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Kept out of automatic conditions and serialization; only getComplexCondition reads it, as
     * the :deptIds parameter.
     */
    @AuthDeptIds
    @NotSerialized
    @NotCondition
    private Collection<Integer> deptIds;

    public SmsReplyQuery()
    {
        // Newest replies first.
        addOrderBy("firstReplyTime", OrderType.desc);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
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
     * Backs the :userId parameter in getComplexCondition and is kept out of the automatic
     * conditions.
     */
    @NotCondition
    @NotSerialized
    public Integer getUserId()
    {
        return userOnlineInfo.getUserId();
    }

    public Collection<Integer> getDeptIds()
    {
        return deptIds;
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Admins see every reply. Others get, for example with deptIds {3,5} and not self,
        // "content is not null and (sms.userId=:userId or sms.deptId in :deptIds)".
        String condition = "content is not null";
        if (userOnlineInfo.isAdmin())
            return condition;

        condition = condition + " and (sms.userId=:userId";
        // An empty or null deptIds list would make "in :deptIds" invalid, so that case and the
        // isSelf case close the parenthesis after the user test alone.
        if (userOnlineInfo.isSelf(RequestContext.getContext().getRequest()) || deptIds == null || deptIds.isEmpty())
            condition = condition + ")";
        else
            condition = condition + " or sms.deptId in :deptIds)";

        return condition;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);
        view.setTitle("回复短信查询");
        view.importJs("/platform/message/sms.js");
        view.addComponent("接收人", "userName");
        view.addComponent("电话", "phone");
        view.addComponent("回复时间", "time_start", "time_end");

        view.addButton(Buttons.query());
        view.addButton(Buttons.export("xls"));

        view.addColumn("接收人", "userName");
        view.addColumn("电话", "phone");
        view.addColumn("短信内容", "sms.content").setAutoExpand(true).setWrap(true);

        view.addColumn("发送时间", new FieldCell("sms.sendTime", "yyyy-MM-dd HH:mm")).setWidth("130");
        view.addColumn("发送人", "sms.user.userName");

        view.addColumn("接收时间", new FieldCell("receiveTime", "yyyy-MM-dd HH:mm")).setWidth("130");
        view.addColumn("回复内容", "content").setWidth("200").setWrap(true);
        view.addColumn("回复时间", new FieldCell("firstReplyTime", "yyyy-MM-dd HH:mm")).setWidth("130");

        // Both buttons pass sms.receiptId when the sent SMS has one, otherwise this row's
        // receiptId, so reply and detail act on the same receipt id.
        view.addColumn("操作", new CUnion(new Component[]{
                new CButton("回复", "reply('${sms.receiptId==null?receiptId:sms.receiptId}')"),
                new CButton("详情", "showReplies('${sms.receiptId==null?receiptId:sms.receiptId}')")}))
                .setWidth("100");
        return view;
    }

    /**
     * 回复：把内容用短信发到这条短信回复过的电话
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void reply(String receiptId, String content) throws Exception
    {
        Message message = new Message();
        // All phones that replied under this receipt id become one comma-separated recipient list.
        message.setPhone(String.join(",", dao.getReplyPhones(receiptId)));
        message.setContent(content);
        // Sender and sending department come from the current login.
        message.setSender(userOnlineInfo.getUserId());
        message.setFromDeptId(userOnlineInfo.getDeptId());
        SmsService.getService().send(message);
    }

    @Override
    protected ExportParameters getExportParameters() throws Exception
    {
        return new ExportParameters("短信回复记录");
    }
}
