/*
 * Listing page at /stat/report/stat_area that shows one row per area of a report and one column
 * per visible report item. createListView builds those columns and groups consecutive items that
 * share a group name. loadList builds a ReportAreaRecord for each area, filtered by the caller's
 * authorised departments and by area name. It fills their amounts from
 * StatService.listDataForAreas and sorts in memory when the order field names an item column. Both
 * methods share the report loaded once by getReport.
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
 * 地区统计报表查询页面
 *
 */
@Service(url = "/stat/report/stat_area")
public class ReportAreaStat extends BaseListCrud<ReportAreaRecord>
{
    @AuthDeptIds
    private Collection<Integer> authDeptIds;

    @Inject
    private StatService service;

    private Integer reportId;

    @Like
    private String areaName;

    private Date startDate;

    private Date endDate;

    private StatReport report;

    public ReportAreaStat()
    {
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

    public String getAreaName()
    {
        return areaName;
    }

    public void setAreaName(String areaName)
    {
        this.areaName = areaName;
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
        // Loaded once per instance, so reportId must be set before the first call.
        if (report == null)
            report = service.getDao().getReport(reportId);

        return report;
    }

    protected Object createListView() throws Exception
    {
        StatReport report = getReport();

        PageTableView view = new PageTableView(false);
        view.setTitle(report.getReportName() + "-地区");

        view.addComponent("地区", "areaName");
        view.addComponent("统计时间", "startDate", "endDate");
        view.addButton(Buttons.stat());

        view.addColumn("部门名称", new FieldCell("areaName").setOrderable(false)).setWidth("200").setAutoExpand(true);

        ColumnGroup group = null;

        List<ReportItem> items = report.getItems();
        int index = 0;

        for (ReportItem reportItem : items)
        {
            // Hidden items get no column, but loadList still fetches their amounts.
            if (reportItem.getHidden() != null && reportItem.getHidden())
                continue;

            String expression;

            // Expression items show their expression evaluated against the record; other items
            // read their own code through ReportAreaRecord.get.
            if (reportItem.getType() == ReportItemType.EXPRESSION)
                expression = reportItem.getExpression();
            else
                expression = reportItem.getItemCode();

            // The order field "i_" plus the item id, for example "i_17", is parsed back in
            // loadList to find the item.
            BaseColumn column = new BaseColumn(reportItem.getItemName(), new FieldCell(expression)).
                    setOrderFiled("i_" + reportItem.getItemId());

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
                // Only consecutive items share a group; group names A, A, none, A produce two
                // separate groups titled A.
                if (group == null || !group.getTitle().equals(groupName))
                {
                    group = new ColumnGroup(groupName);
                    view.addColumn(group);
                }

                group.addColumn(column);
            }
        }

        return view;
    }

    protected void loadList() throws Exception
    {
        StatReport report = getReport();

        List<ReportArea> reportAreas = report.getAreas();

        Stream<ReportArea> stream = reportAreas.stream();


        if (authDeptIds != null)
            stream = stream.filter(reportDept -> authDeptIds.contains(reportDept.getAreaId()));

        if (!StringUtils.isEmpty(areaName))
            stream = stream.filter(reportDept -> reportDept.getArea().getDeptName().contains(areaName));

        // Expression items are left out of the query and of the record keys, so statItemIds and
        // reportItems keep the same order, and ReportAreaRecord reads amounts[i] for
        // reportItems[i].
        List<ReportItem> reportItems = CollectionUtils.filter(report.getItems(), item ->
                item.getType() != ReportItemType.EXPRESSION);

        List<Integer> statItemIds = CollectionUtils.map(reportItems, ReportItem::getStatItemId);

        // Amounts start null, so an area with no returned data reads 0.0 in every column.
        List<ReportAreaRecord> list = stream.map(reportArea -> new ReportAreaRecord(reportArea.getAreaId(),
                reportArea.getArea().getDeptName(), null, reportItems)).collect(Collectors.toList());

        ListForAreasParam param = new ListForAreasParam();
        param.setTypeId(report.getTypeId());
        param.setItemIds(statItemIds);
        // Each date bound is set only when it is not null by Null.isNull; otherwise the parameter
        // keeps its default.
        if (!Null.isNull(startDate))
            param.setStartDate(startDate);

        if (!Null.isNull(endDate))
            param.setEndDate(endDate);

        List<AreaAmount> areaAmounts = service.listDataForAreas(param);
        // Each returned amount is matched to its record by area id with a linear search; amounts
        // for areas filtered out above are dropped.
        for (AreaAmount areaAmount : areaAmounts)
        {
            ReportAreaRecord areaRecord = CollectionUtils.findFirst(list, record ->
                    record.getAreaId().equals(areaAmount.getAreaId()));
            if (areaRecord != null)
                areaRecord.setAmounts(areaAmount.getAmounts());
        }

        OrderBy orderBy = getOrderBy();
        if (orderBy != null)
        {
            String name = orderBy.getName();
            // Only item columns are sorted here; other order fields leave the list in area order.
            if (name.startsWith("i_"))
            {
                Integer itemId = Integer.valueOf(name.substring(2));
                ReportItem reportItem = CollectionUtils.findFirst(report.getItems(), item ->
                        item.getItemId().equals(itemId));

                if (reportItem != null)
                {
                    String expression;
                    if (reportItem.getType() == ReportItemType.EXPRESSION)
                        expression = reportItem.getExpression();
                    else
                        expression = reportItem.getItemCode();

                    // Records are sorted by evaluating the same expression the column displays,
                    // descending when the order type is desc.
                    CollectionUtils.sortBy(list, record -> BeanUtils.eval(expression, record, null),
                            orderBy.getType() == OrderType.desc);
                }
            }
        }

        setList(list);

    }
}
