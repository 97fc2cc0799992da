package com.jalderia.ods.exchange;

import com.jalderia.ods.receipt.ReceiptDao;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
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

    @Like
    private String title;

    @Like
    private String sendNumber;

    @In
    private ReceiveState[] state;

    @Equals
    private ReceiveType type;

    @Lower(column = "sendTime")
    private Date time_start;

    @Upper(column = "sendTime")
    private Date time_end;

    public ReceiveQuery()
    {
        addOrderBy("sendTime", OrderType.desc);
    }

    @Override
    public String getAlias()
    {
        return "r";
    }

    /**
     * Joins an entity with an inner join.
     */
    public void join(Class<?> entityType, String alias, String on)
    {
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

        view.addButton(Buttons.query());

        return view;
    }
}
