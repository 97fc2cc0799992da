/*
 * Backs the web list and edit dialog for batch-receive logs, scoped to departments through the
 * inherited department-owned CRUD base. The list is sorted newest first by logTime and can be
 * filtered by a creation-time range; the dialog takes the end-date range and the cancel flag.
 * Saving stamps the creator and time once and sets the log to RUNNING. deleteAll marks logs
 * deleted through the DAO instead of removing rows, and getComplexCondition supplies the matching
 * deleteTab =0 condition.
 */
package com.jalderia.ods.batchreceive;

import com.jalderia.ods.batchreceive.entity.BatchReceiveLog;
import com.jalderia.ods.batchreceive.entity.BatchReceiveLogState;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.sql.Date;
import java.util.Collection;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/batchreceive/logpage")
public class BatchReceiveLogPage extends DeptOwnedNormalCrud<BatchReceiveLog, Long>
{
    /**
     * Lower and upper bounds on the logTime column, bound to the "创建时间" range component added in
     * createListView.
     */
    @Lower(column = "logTime")
    private Date logTimeLower;

    @Upper(column = "logTime")
    private Date logTimeUpper;

    @Inject
    private BatchReceiveLogDao dao;

    /**
     * Page-level flag read only by createListView: the withdrawal-count column appears only when
     * it is Boolean.TRUE, so null behaves like false.
     */
    private Boolean cancelReceive;

    public BatchReceiveLogPage()
    {
        // Registered once here, so every list request starts ordered by logTime, newest first.
        addOrderBy("logTime", OrderType.desc);
    }

    public Date getLogTimeUpper()
    {
        return logTimeUpper;
    }

    public void setLogTimeUpper(Date logTimeUpper)
    {
        this.logTimeUpper = logTimeUpper;
    }

    public Date getLogTimeLower()
    {
        return logTimeLower;
    }

    public void setLogTimeLower(Date logTimeLower)
    {
        this.logTimeLower = logTimeLower;
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    @Override
    public void afterSave() throws Exception
    {
        super.afterSave();
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // A null logTime marks a log that has not been stamped yet, so the creator and creation
        // time are written only once and an edit keeps the original values.
        if (getEntity().getLogTime() == null)
        {
            getEntity().setUserId(userOnlineInfo.getUserId());
            getEntity().setLogTime(new java.util.Date());
        }

        // Runs on every save, so editing an existing log also puts it back to RUNNING, whatever
        // state it had.
        getEntity().setState(BatchReceiveLogState.RUNNING);

        return super.beforeSave();
    }


    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();
        setDefaultDeptId();
    }

    /**
     * Each selected key gets its own deleteTab =1 update; the count returned is the number of
     * keys, e.g. three selected logs give 3 even if one of them had already been deleted.
     */
    public int deleteAll() throws Exception
    {
        for (Long key : getKeys())
        {
            dao.deleteBatchReceiveLog(key);
        }
        return getKeys().length;
    }

    /**
     * Matches the deleteTab =1 written by deleteAll, so rows deleted there are left out wherever
     * this condition is applied.
     */
    protected String getComplexCondition() throws Exception
    {
        return "deleteTab =0";
    }

    protected Object createListView() throws Exception
    {
        Collection<Integer> authDeptIds = getAuthDeptIds();
        // A null set of authorised departments, or more than one, gets the department tree;
        // exactly one department gets a plain table.
        boolean showDeptTree = authDeptIds == null || authDeptIds.size() > 1;
        PageTableView view = showDeptTree ? new ComplexTableView(new AuthDeptDisplay(), "deptId") :
                new PageTableView(true);
        view.addComponent("创建时间", "logTimeLower", "logTimeUpper");

        view.addColumn("创建人", "user.userName");
        view.addColumn("创建时间", new FieldCell("logTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("200");
        view.addColumn("起始办结时间", "endDateLower").setWidth("120");
        view.addColumn("结束办结时间", "endDateUpper").setWidth("120");
        view.addColumn("任务状态", "state").setWidth("80");
        if(Boolean.TRUE.equals(cancelReceive))
            view.addColumn("撤回录数", "withdrawReceives.size()").setWidth("80").setAlign(Align.right);
        view.addColumn("办结记录数", "receives.size()").setWidth("80").setAlign(Align.right);
        view.addDefaultButtons();

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.setPage("/platform/commons/edit_big.ptl");
        view.addComponent("开始时间", "endDateLower", true);
        view.addComponent("结束时间", "endDateUpper", true);
        view.addComponent("撤销未流转公文", "cancelReceive");

        view.addDefaultButtons();
        return view;
    }

    public Boolean getCancelReceive()
    {
        return cancelReceive;
    }

    public void setCancelReceive(Boolean cancelReceive)
    {
        this.cancelReceive = cancelReceive;
    }
}
