/*
 * Query page that lists stored WeiXin messages for the owning dept and user. Its fields become
 * filters: a sendTime range, a LIKE match on content, and a state value. createListView lays out
 * the search form and the result table.
 */
package com.jalderia.weixin.message;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptUserOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;

/**
 * 微信消息查看列表
 */
@Service(url = "/weixin/message/query")
public class WeiXinMessageQuery extends DeptUserOwnedQuery<WeiXinMessage, Long>
{
    /**
     * Lower bound on sendTime. With the upper bound it forms a range, and either end may be left
     * null.
     */
    @Lower(column = "sendTime")
    private Date time_start;

    @Upper(column = "sendTime")
    private Date time_end;

    /**
     * Matched with LIKE, so a part of the content finds the rows that contain it.
     */
    @Like
    private String content;

    private MessageState state;

    public WeiXinMessageQuery()
    {
        // Set in the constructor so that newest messages come first by default.
        addOrderBy("sendTime", OrderType.desc);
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

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public MessageState getState()
    {
        return state;
    }

    public void setState(MessageState state)
    {
        this.state = state;
    }

    /**
     * The search components name the filter properties. "time_start" and "time_end" share one
     * "发送时间" entry. The columns read entity properties, including the nested user.userName and the
     * errCode and errMsg that WeiXinMessageService fills in after a send.
     */
    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("接收人", "userName");
        view.addComponent("发送时间", "time_start", "time_end");
        view.addComponent("内容", "content");
        view.addComponent("状态", "state");

        view.addColumn("接收人", "user.userName").setWidth("85");
        view.addColumn("发送时间", "sendTime").setWidth("140");
        view.addColumn("内容", "content").setAlign(Align.left).setAutoExpand(true).setWrap(true);
        view.addColumn("状态", "state").setWidth("70");
        view.addColumn("接收时间", "receiveTime").setWidth("140");
        view.addColumn("错误代码", "errCode").setWidth("80");
        view.addColumn("错误信息", "errMsg").setWidth("150").setWrap(true);

        view.addButton(Buttons.query());

        return view;
    }


}
