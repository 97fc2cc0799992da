/*
 * Lists the collect records that the current user has urged, with like filters on the title and
 * source department of the collect instance's document. The department filter inherited from
 * DeptOwnedQuery is switched off. The complex condition keeps urged records in receive states 0 to
 * 2 whose urge belongs to the current user and whose urge time has passed.
 */
package com.jalderia.ods.urge;

import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.BaseSimpleCell;

@Service(url = "/od/collectUrge/query")
public class CollectUrgeQuery extends DeptOwnedQuery<Collect, Long>
{
    @UserId
    private Integer userId;

    @Like("collectInstance.document.title")
    private String title;

    @Like("collectInstance.document.sourceDept")
    private String sourceDept;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getSourceDept()
    {
        return sourceDept;
    }

    public void setSourceDept(String sourceDept)
    {
        this.sourceDept = sourceDept;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * 督办的是其他部门收到的征求意见，列出的是当前用户的督办，不按部门过滤
     */
    @NotCondition
    public Integer getDeptId()
    {
        return super.getDeptId();
    }

    protected String getComplexCondition() throws Exception
    {
        // Urges whose urge time is still in the future, by the database's clock, stay hidden until
        // that time.
        return "receiveBase.state in (0, 1, 2) and urged = 1 and urge.userId = ?userId and urge.urgeTime < sysDate()";
    }

    protected Object createListView() throws Exception
    {
        // The search components title and sourceDept feed the @Like fields of the same names.
        PageTableView view = new PageTableView(false);

        view.addComponent("标题", "title");
        view.addComponent("来文单位", "sourceDept");

        view.addColumn("标题", "collectInstance.document.title");
        view.addColumn("状态", "receiveBase.state");
        view.addColumn("来文单位", "collectInstance.document.sourceDept");
        view.addColumn("督办部门", "receiveBase.dept.deptName");
        view.addColumn("接收人", new BaseSimpleCell()
        {
            // The cell is empty when the collect has no receive record or that record has no
            // receiving user.
            public Object getValue(Object entity) throws Exception
            {
                Collect collect = (Collect) entity;

                ReceiveBase receiveBase = collect.getReceiveBase();
                if(receiveBase == null || receiveBase.getReceiverUser() == null)
                    return "";
                else
                    return receiveBase.getReceiverUser().getUserName();
            }
        });
        view.addColumn("督办时间", "urge.urgeTime");
        view.addColumn("督办意见", "urge.content").setWidth("200").setWrap(true);

        view.addButton(Buttons.query());

        return view;
    }
}
