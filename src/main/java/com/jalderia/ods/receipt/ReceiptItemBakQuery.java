/*
 * Serves the operation-log listing at /ods/receipt/item/bak for one receipt and one target
 * department, with the newest records first. The filter fields become query conditions: logAction,
 * itemId and the ids match exactly, targetName uses a like match, and startTime and endTime bound
 * bakTime from below and above. beforeQuery rejects any listing that lacks either id. lastItem
 * returns the single latest record for the same pair through ReceiptDao.
 */
package com.jalderia.ods.receipt;

import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;

import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Null;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.CellDisplayer;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/receipt/item/bak")
public class ReceiptItemBakQuery extends BaseNormalCrud<ReceiptItemBak, Long>
{
    @Inject
    private ReceiptDao receiptDao;

    private Long receiptId;

    private Integer tarDeptId;

    private Long itemId;

    private LogAction logAction;

    @Like
    private String targetName;

    /**
     * A java.sql.Date bound applied as the lower limit on bakTime; endTime gives the upper limit.
     */
    @Lower(column = "bakTime")
    private Date startTime;

    @Upper(column = "bakTime")
    private Date endTime;

    public ReceiptItemBakQuery()
    {
        // Set in the constructor, so every listing from this instance sorts by bakTime descending.
        addOrderBy("bakTime", OrderType.desc);
    }

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public Integer getTarDeptId()
    {
        return tarDeptId;
    }

    public void setTarDeptId(Integer tarDeptId)
    {
        this.tarDeptId = tarDeptId;
    }

    public Long getItemId()
    {
        return itemId;
    }

    public void setItemId(Long itemId)
    {
        this.itemId = itemId;
    }

    public LogAction getLogAction()
    {
        return logAction;
    }

    public void setLogAction(LogAction logAction)
    {
        this.logAction = logAction;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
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

    @Override
    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();

        // Both ids are mandatory; if either is null, a SystemMessageException stops the listing
        // before any rows load.
        if (Null.isNull(getReceiptId()) || Null.isNull(getTarDeptId()))
            throw new SystemMessageException("common.operation_error",
                    "receiptId and tarDeptId cannot be empty");
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.setTitle("操作记录");

        view.addComponent("操作", "logAction");
        view.addComponent("操作对象", "targetName");
        // A single component bound to two fields, giving a from–to filter on bakTime.
        view.addComponent("操作时间", "startTime", "endTime");

        // userName is computed by ReceiptItemBak.getUserName and has no column, so sorting uses
        // the stored userId instead.
        view.addColumn("操作人", new FieldCell("userName").setOrderField("userId"));
        // Department names are computed as well; sorting falls back to the department's leftValue.
        view.addColumn("操作人所属部门", new FieldCell("deptAllName").setOrderField("dept.leftValue"))
                .setWrap(true);
        view.addColumn("操作时间", "bakTime");
        view.addColumn("操作", "logAction").setWidth("100");
        // Converts the stored char array back to text; a null message shows as an empty cell.
        view.addColumn("详情", (CellDisplayer) rowData ->
        {
            char[] content = ((ReceiptItemBak) rowData).getMessage();
            return content == null ? "" : new String(content);
        }).setWrap(true).setWidth("300");

        view.addButton(Buttons.query());

        return view;
    }

    @Json
    @Service
    public ReceiptItemBak lastItem() throws Exception
    {
        // Uses the receiptId and tarDeptId bound on this instance and returns whichever record
        // ReceiptDao.getLastItemBak selects for that pair, serialized as JSON.
        return receiptDao.getLastItemBak(receiptId, tarDeptId);
    }
}
