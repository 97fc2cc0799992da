/*
 * Drives a paged list of serial log entries. Title and serial filter by partial match,
 * receiveTypeId filters only through a hand-written condition, and rows come newest first by
 * useTime. createListView builds the screen, and the side tree it shows depends on how many
 * departments the current user may see. Its search boxes and columns bind to this query's fields
 * by name.
 */
package com.jalderia.ods.receivetype;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.Collection;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;

@Service(url = "/ods/receivetype/seriallog")
public class ReceiveSerialLogQuery extends DeptOwnedQuery<ReceiveSerialLog, Long>
{
    @Like
    private String title;

    @Like
    private String serial;

    /**
     * Kept out of the automatic conditions so that getComplexCondition alone decides when this
     * field applies.
     */
    @NotCondition
    private Integer receiveTypeId;

    public ReceiveSerialLogQuery()
    {
        addOrderBy("useTime", OrderType.desc);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public Integer getReceiveTypeId()
    {
        return receiveTypeId;
    }

    public void setReceiveTypeId(Integer receiveTypeId)
    {
        this.receiveTypeId = receiveTypeId;
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Null, zero and negative ids add no condition, so a value of 0 lists entries of every
        // type.
        if(receiveTypeId != null && receiveTypeId > 0)
            return "receiveTypeId=:receiveTypeId";
        else
            return null;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        setDefaultDeptId();
    }

    @Override
    protected Object createListView() throws Exception
    {
        Collection<Integer> authDeptIds = getAuthDeptIds();
        // A null id set or more than six departments gets a department tree keyed by deptId. For
        // example, three departments skip that tree and get a receive type tree keyed by
        // receiveTypeId instead.
        boolean showDeptTree = authDeptIds == null || authDeptIds.size() > 6;
        PageTableView view;
        if(showDeptTree)
            view = new ComplexTableView(new AuthDeptDisplay(), "deptId", false);
        else
        {
            ReceiveTypeDisplay receiveTypeDisplay = Tools.getBean(ReceiveTypeDisplay.class);
            receiveTypeDisplay.setOther(false);
            view = new ComplexTableView(receiveTypeDisplay, "receiveTypeId", false);
        }

        view.addComponent("标题", "title");
        view.addComponent("编号", "serial");

        view.addColumn("标题", "title");
        view.addColumn("收文类型", "receiveType.receiveTypeName").setWidth("150");
        view.addColumn("编号", "serial").setWidth("200");
        view.addColumn("编号时间", "useTime");
        view.addColumn("操作人", "userName").setWidth("120");

        view.defaultInit();

        return view;
    }
}
