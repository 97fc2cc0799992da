/*
 * Query page at /weixin/user that lists UserWeiXinConfig rows in ascending bind time. It filters
 * by user, nickname, department and a bindTime range. Unbound users still appear, because
 * unbindUser keeps their config with blank fields.
 */
package com.jalderia.weixin.bind;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptUserOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.weixin.UserWeiXinConfig;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.components.CHref;

/**
 * 用户绑定查询
 */
@Service(url = "/weixin/user")
public class UserBindQuery extends DeptUserOwnedQuery<UserWeiXinConfig, Integer>
{
    /**
     * time_start and time_end give the lower and upper bounds on bindTime and share one range
     * component in the view.
     */
    @Lower(column = "bindTime")
    private Date time_start;

    @Upper(column = "bindTime")
    private Date time_end;

    /**
     * Filtered with a like condition on nickName rather than by equality.
     */
    @Like
    private String nickName;

    public UserBindQuery()
    {
        addOrderBy("bindTime", OrderType.asc);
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

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addComponent("用户", "userName");
        view.addComponent("昵称", "nickName");
        view.addComponent("部门", "deptIds");
        view.addComponent("绑定时间", "time_start", "time_end");

        view.addColumn("用户名", "user.userName");
        view.addColumn("昵称", "nickName");
        view.addColumn("绑定时间", "bindTime");
        // The link passes each row's headImg into System.showImage through ${headImg}
        // substitution. Rows blanked by unbindUser pass an empty string.
        view.addColumn("头像", new CHref("头像").setAction("System.showImage('${headImg}')"));

        view.addButton(Buttons.query());
        return view;
    }
}
