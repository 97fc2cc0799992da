/*
 * Lists batch-end log records (BatchEndLog) newest first, with a query form that filters by
 * operator, operation time range, end type, a user included in the batch and a date covered by the
 * logged range. The constructor sets the order. The filter fields are bound to the form components
 * built in createListView. getComplexCondition adds the two filters that plain field mapping can't
 * express, and getUserSelector supplies the one user picker used by both user-id fields.
 */
package com.jalderia.ods.batchend;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.PageUserSelector;

import java.sql.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.BaseSimpleCell;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CCombox;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/batchend/logpage")
public class BatchEndLogPage extends BaseNormalCrud<BatchEndLog, Long>
{
    @Inject
    private BatchEndLogDao dao;

    public BatchEndLogPage()
    {
        // Newest entries come first; logId breaks ties between entries with the same logTime.
        addOrderBy("logTime", OrderType.desc);
        addOrderBy("logId");
    }

    private Integer userId;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Together with logTimeLower it forms the logTime range, which the single '操作时间' form
     * component sets through both field names.
     */
    @Upper(column = "logTime")
    private Date logTimeUpper;

    public Date getLogTimeUpper()
    {
        return logTimeUpper;
    }

    public void setLogTimeUpper(Date logTimeUpper)
    {
        this.logTimeUpper = logTimeUpper;
    }

    @Lower(column = "logTime")
    private Date logTimeLower;

    public Date getLogTimeLower()
    {
        return logTimeLower;
    }

    public void setLogTimeLower(Date logTimeLower)
    {
        this.logTimeLower = logTimeLower;
    }

    /**
     * Takes 'deal' or 'read' from the combo box built in createListView.
     */
    private String endType;

    public String getEndType()
    {
        return endType;
    }

    public void setEndType(String endType)
    {
        this.endType = endType;
    }

    /**
     * A date to look for inside each log's endDateLower..endDateUpper range; it is applied in
     * getComplexCondition, not by field mapping.
     */
    private Date endDate;

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    /**
     * A user id to look for in the stored endUserId text; it is matched in getComplexCondition.
     */
    private Integer includeEndUserId;

    public Integer getIncludeEndUserId()
    {
        return includeEndUserId;
    }

    public void setIncludeEndUserId(Integer includeEndUserId)
    {
        this.includeEndUserId = includeEndUserId;
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        String oql = "";
        // A null date or the epoch date new Date(0) means no date filter. A log matches when
        // endDate lies within its bounds, and a null bound is open on that side: a log with only
        // endDateLower set matches every endDate on or after it. A log with both bounds null never
        // matches.
        if (endDate != null && !new Date(0).equals(endDate))
        {
            oql += "((endDateLower <= :endDate and endDateUpper >= :endDate) or (endDateLower <= :endDate and endDateUpper is null) or (endDateLower is null and endDateUpper >= :endDate) ) ";
        }

        // Zero, like null, means no user filter.
        if (includeEndUserId != null && includeEndUserId != 0)
        {
            // "and " is added only when the date clause is already present.
            if (oql.length() > 0)
                oql += "and ";

            // endUserId holds a list's text such as "[3, 15, 7]". The four patterns match the id
            // as the first, a middle, the last or the only element, so id 15 matches ", 15," while
            // id 5 matches none of them and is not taken as part of 15.
            oql += "(endUserId like '%['||:includeEndUserId||',%' or endUserId like '%, '||:includeEndUserId||',%' or endUserId like '%, '||:includeEndUserId||']%' or endUserId like '%['||:includeEndUserId||']%')";
        }

        // Null is returned when neither filter is set.
        return oql.length() > 0 ? oql : null;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.addComponent("操作人", "userId");
        // One component over two fields gives a from/to input for the logTime range.
        view.addComponent("操作时间", "logTimeLower", "logTimeUpper");
        view.addComponent("办结类型", new CCombox("endType", new Object[]{
                new KeyValue("deal", "办文"),
                new KeyValue("read", "阅文")
        }));

        view.addComponent("包含办结用户", "includeEndUserId");
        view.addComponent("包含日期", "endDate");

        view.addButton(Buttons.query());

        view.addColumn("操作人", "user").setWidth("120");
        view.addColumn("操作时间", new FieldCell("logTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("160");
        view.addColumn("办结用户", "endUserName");
        // Shows the same labels as the filter combo for the stored type code; any other code shows
        // blank.
        view.addColumn("办结类型", new BaseSimpleCell()
        {
            public Object getValue(Object data) throws Exception
            {
                String endType = ((BatchEndLog) data).getEndType();

                switch (endType)
                {
                    case "deal":
                        return "办文";
                    case "read":
                        return "阅文";
                    default:
                        return "";
                }
            }
        }).setWidth("80");

        view.addColumn("起始办结时间", "endDateLower").setWidth("120");
        view.addColumn("结束办结时间", "endDateUpper").setWidth("120");

        view.addColumn("任务状态", "state").setWidth("80");

        // Counts of the log's step and stepQ record lists, right-aligned as numbers.
        view.addColumn("step表记录数", "steps.size()").setWidth("80").setAlign(Align.right);
        view.addColumn("stepq表记录数", "stepQs.size()").setWidth("80").setAlign(Align.right);

        return view;
    }

    @NotSerialized
    @Select(field = {"userId", "includeEndUserId"})
    public PageUserSelector getUserSelector()
    {
        if(userSelector == null)
            userSelector = new PageUserSelector();

        return userSelector;
    }

    private PageUserSelector userSelector;
}
