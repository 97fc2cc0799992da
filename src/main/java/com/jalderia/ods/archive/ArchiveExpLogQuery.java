/*
 * Lists archive export logs newest first, with the user loaded for the operator column. Department
 * scoping is not automatic: getDeptId is excluded from conditions, and getComplexCondition picks
 * either the current department or all authorised ones, depending on the all flag the form
 * toggles. Each row links to the export item page for its logId.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCombox;

@Service(url = "/ods/archive/archiveExpLog")
public class ArchiveExpLogQuery extends DeptOwnedEditableCrud<ArchiveExpLog, String>
{
    @Lower(column = "logTime")
    private Date startTime;

    @Upper(column = "logTime")
    private Date endTime;

    @Like
    private String userName;

    /**
     * False by default; when true, the list spans every authorised department instead of only the
     * current one.
     */
    private boolean all;

    public ArchiveExpLogQuery()
    {
        addOrderBy("logTime", OrderType.desc);
        addForceLoad("user");
    }

    /**
     * Excluded from automatic conditions, so deptId filtering comes only from getComplexCondition.
     */
    @NotCondition
    @Override
    public Integer getDeptId()
    {
        return super.getDeptId();
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public boolean isAll()
    {
        return all;
    }

    public void setAll(boolean all)
    {
        this.all = all;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        // Sets the default department that the :deptId branch of getComplexCondition filters on
        // when all is false.
        setDefaultDeptId();
    }

    protected String getComplexCondition() throws Exception
    {
        if (all)
            return "deptId in ?authDeptIds";
        else
            return "deptId = :deptId";
    }

    /**
     * Returns null, so the logTime descending order from the constructor is the only order
     * declared here.
     */
    @Override
    public String getOrderField()
    {
        return null;
    }

    protected Object createListView() throws Exception
    {
        ComplexTableView view = new ComplexTableView(new AuthDeptDisplay(), "deptId", false);
        view.addComponent("操作时间", "startTime", "endTime");
        view.addComponent("操作者", "userName");
        view.addComponent("查询所有", new CCombox("all").setNullable(false));

        view.addColumn("操作者", "user.userName");
        view.addColumn("操作时间", "logTime").setWidth("200");
        // The value is the computed file count of the log, and the column is not orderable.
        view.addColumn("打包文件数", new FieldCell("count").setOrderable(false)).setWidth("200");
        // Opens the item list for this log, passing the logId that ArchiveExpItemQuery joins on.
        view.addColumn("操作", new CButton("查看打包文件", "System.openPage('/ods/archive/archiveExpItem?logId=${logId}')"))
                .setWidth("200");

        view.addButton(Buttons.query());

        return view;
    }
}
