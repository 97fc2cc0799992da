/*
 * Builds the per-department view of one statistics report. createListView turns the report's
 * visible items into columns, and loadList fetches amounts for the report's departments and wraps
 * each result in a ReportDeptRecord. Both read the report through getReport, which loads it once
 * by reportId and caches it. Columns read values by item code or by evaluating an item's
 * expression against a record, and sorting happens in memory on the same values, keyed by the
 * i_-prefixed order field each column declares.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderBy;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.BaseColumn;
import net.cyan.crud.view.ColumnGroup;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 统计报表部门信息的统计
 *
 */
@Service(url = "/stat/report/stat_dept")
public class ReportDeptStat extends BaseListCrud<ReportDeptRecord>
{
    /**
     * When null, loadList applies no department filter; otherwise only the report's departments
     * found in this set are listed.
     */
    @AuthDeptIds
    private Collection<Integer> authDeptIds;

    @Inject
    private StatService service;

    private Integer reportId;

    /**
     * 部门名称
     */
    @Like
    private String deptName;

    /**
     * 统计开始日期
     */
    private Date startDate;

    /**
     * 统计结束日期
     */
    private Date endDate;

    private StatReport report;

    public ReportDeptStat()
    {
        // A page size of -1 is passed to the base list; loadList builds and sorts the whole list
        // in memory and hands it over with setList.
        setPageSize(-1);
    }

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    private StatReport getReport() throws Exception
    {
        if (report == null)
            report = service.getDao().getReport(reportId);
        return report;
    }

    protected Object createListView() throws Exception
    {
        StatReport report = getReport();

        PageTableView view = new PageTableView(false);
        view.setTitle(report.getReportName());
        view.addComponent( "部门名称", "deptName");
        view.addComponent( "统计时间", "startDate", "endDate");

        view.addButton(Buttons.stat());

        view.addColumn( "部门名称", new FieldCell("deptName").setOrderable(false)).setWidth("200").setAutoExpand(true);

        ColumnGroup group = null;
        List<ReportItem> items = report.getItems();
        int index = 0;
        for (ReportItem reportItem : items)
        {
            // A null hidden flag counts as visible.
            if (reportItem.getHidden() == null || !reportItem.getHidden())
            {
                String expression;
                // Stat items read their value by item code through ReportDeptRecord.get, while
                // expression items evaluate their expression, which can refer to other item codes.
                if (reportItem.getType() == ReportItemType.EXPRESSION)
                    expression = reportItem.getExpression();
                else
                    expression = reportItem.getItemCode();

                // The order field i_<itemId> is what loadList parses to find the item to sort by;
                // for example, i_12 selects item 12.
                BaseColumn column = new BaseColumn(reportItem.getItemName(), new FieldCell(expression))
                        .setOrderFiled("i_" + reportItem.getItemId());
                column.setWidth("80");

                column.setAlign(Align.center);
                String groupName = reportItem.getGroupName();
                if (StringUtils.isEmpty(groupName))
                {
                    group = null;
                    view.addColumn(column);
                }
                else
                {
                    // Only consecutive items with the same group name share a header: groups A, A,
                    // none, A give one group of two columns, then a plain column, then a second
                    // group titled A.
                    if (group == null || !group.getTitle().equals(groupName))
                    {
                        group = new ColumnGroup(groupName);
                        view.addColumn(group);
                    }

                    group.addColumn(column);
                }
            }
        }

        return view;
    }

    protected void loadList() throws Exception
    {
        StatReport report = getReport();

        List<ReportDept> reportDepts = report.getDepts();
        Stream<ReportDept> stream = reportDepts.stream();
        if (authDeptIds != null)
            stream = stream.filter(reportDept -> authDeptIds.contains(reportDept.getDeptId()));

        // The department name filter is a substring match on the linked department's name.
        if (!StringUtils.isEmpty(deptName))
            stream = stream.filter(reportDept -> reportDept.getDept().getDeptName().contains(deptName));

        List<Integer> deptIds = stream.map(ReportDept::getDeptId).collect(Collectors.toList());


        // Only stat-item entries are sent to the service, and this same filtered list is handed to
        // every record so that amounts line up with it by index.
        List<ReportItem> reportItems = CollectionUtils.filter(report.getItems(),
                reportItem -> reportItem.getType() != ReportItemType.EXPRESSION);
        List<Integer> statItemIds = CollectionUtils.map(reportItems,
                reportItem -> reportItem.getStatItemId());

        ListForDeptsParam param = new ListForDeptsParam();
        param.setTypeId(report.getTypeId());
        param.setItemIds(statItemIds);
        param.setDeptIds(deptIds);
        // Dates are set only when present, so an unset date leaves that bound unset on the
        // parameter.
        if (!Null.isNull(startDate))
            param.setStartDate(startDate);
        if (!Null.isNull(endDate))
            param.setEndDate(endDate);

        List<ReportDeptRecord> list = CollectionUtils.map(service.listDataForDepts(param),
                deptAmount -> new ReportDeptRecord(deptAmount.getDeptId(), deptAmount.getDeptName(),
                        deptAmount.getAmounts(), reportItems));

        OrderBy orderBy = getOrderBy();
        if(orderBy != null)
        {
            String name = orderBy.getName();
            // Sorting applies only to item columns and uses values evaluated against each record's
            // map; an id with no matching item leaves the service's order unchanged.
            if(name.startsWith("i_"))
            {
                Integer itemId = Integer.valueOf(name.substring(2));
                ReportItem reportItem = CollectionUtils.findFirst(report.getItems(),
                        item -> item.getItemId().equals(itemId));
                if(reportItem != null)
                {
                    String expression;
                    if (reportItem.getType() == ReportItemType.EXPRESSION)
                        expression = reportItem.getExpression();
                    else
                        expression = reportItem.getItemCode();

                    CollectionUtils.sortBy(list, record -> BeanUtils.eval(expression, record, null), orderBy.getType() == OrderType.desc);
                }
            }
        }

        setList(list);
    }
}
