/*
 * Serves the statistics report pages: it lists, adds, shows and duplicates department-owned
 * StatReport records, and the edit pages forward to report.ptl. The POST services addItems,
 * addDepts and addAreas each append child rows to an existing report inside one transaction and
 * skip entries already linked. The select* services return the picker pages that feed them. The
 * stat item tree and area tree used by those pickers are built on first use and kept on the
 * instance, and typeId both filters the item tree and picks the list layout.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.DeptInfo;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.CMoreButton;
import net.cyan.nest.annotation.Inject;

/**
 * 统计报表crud
 *
 */
@Service(url = "/stat/report")
public class ReportCrud extends DeptOwnedNormalCrud<StatReport, Integer>
{
    @Inject
    private StatDao dao;

    /**
     * 报表名称
     */
    @Like
    private String reportName;

    /**
     * Request value for the report being edited; the add* services take their own reportId
     * parameter instead of reading this field.
     */
    private Integer reportId;

    /**
     * 业务大类的id
     */
    private Integer typeId;

    /**
     * Built on first use by getStatItemTree and kept out of serialization, so each new instance
     * builds its own.
     */
    @NotSerialized
    private StatItemTree statItemTree;

    /**
     * Built on first use by getAreaTree and, like statItemTree, excluded from serialization.
     */
    @NotSerialized
    private AuthDeptTreeModel areaTree;

    /**
     * Starts typeId at 0, the value that makes createListView group the list by business category
     * until a category is chosen.
     */
    public ReportCrud()
    {
        setTypeId(0);
    }

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    /**
     * Takes the category from the loaded entity when there is one, so an existing report shows its
     * own category's items, and otherwise falls back to the request's typeId; the tree is created
     * once and reused on later calls.
     */
    public StatItemTree getStatItemTree() throws Exception
    {
        if (statItemTree == null)
        {
            Integer typeId;
            if (getEntity() != null)
                typeId = getEntity().getTypeId();
            else
                typeId = this.typeId;

            statItemTree = Tools.getBean(StatItemTree.class);
            statItemTree.setTypeId(typeId);
        }
        return statItemTree;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();
        setDefaultDeptId();
    }

    public String getReportName()
    {
        return reportName;
    }

    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }

    @Forward(page = "/platform/stat/report.ptl")
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    @Forward(page = "/platform/stat/report.ptl")
    public String show(Integer key, String forward) throws Exception
    {
        return super.show(key, forward);
    }

    @Forward(page = "/platform/stat/report.ptl")
    public String duplicate(Integer key, String forward) throws Exception
    {
        return super.duplicate(key, forward);
    }

    @Override
    public void initEntity(StatReport entity) throws Exception
    {
        super.initEntity(entity);
        // New reports take the category currently selected in the list, which is 0 under the
        // constructor default.
        entity.setTypeId(typeId);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view;
        // Picks the layout in three cases: no category (null or 0) groups rows by category through
        // StatTypeDisplay; a user with at most one authorized department gets a plain paged table;
        // otherwise rows are grouped by department. A null authDeptIds falls through to the
        // department grouping.
        if (typeId == null || typeId == 0)
            view = new ComplexTableView(new StatTypeDisplay(), "typeId");
        else if (authDeptIds != null && authDeptIds.size() <= 1)
            view = new PageTableView();
        else
            view = new ComplexTableView(new AuthDeptDisplay(), "deptId");

        view.addComponent("报表名称", "reportName");

        view.addColumn("报表名称", "reportName").setWidth("250");
        view.addColumn("说明", "remark");

        CMoreButton actions = new CMoreButton();
        // Both actions call preview functions loaded from report.js and pass the row's report id
        // through the ${reportId} placeholder.
        actions.addItem("预览部门报表", "previewDepts(${reportId})");
        actions.addItem("预览地区报表", "previewAreas(${reportId})");

        view.addColumn("预览", actions).setWidth("240");

        view.defaultInit(false);
        view.importJs("/platform/stat/report.js");
        return view;
    }

    @Service(url = "/stat/report/selectStatItems")
    public String selectStatItems()
    {
        return "statitem_select.ptl";
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    @Transactional
    public void addItems(Integer reportId, Integer[] statItemIds) throws Exception
    {
        StatReport report = dao.getReport(reportId);
        List<ReportItem> reportItems = report.getItems();
        // The report's items are loaded once. The taken-code set holds only the codes of
        // non-expression items, and the noneMatch check below skips every stat item already linked
        // to the report.
        Set<String> itemCodes = reportItems.stream()
                .filter(reportItem -> reportItem.getType() != ReportItemType.EXPRESSION)
                .map(ReportItem::getItemCode).collect(Collectors.toSet());

        // An empty statItemIds array adds nothing; each new item is a STATITEM row named after its
        // stat item, with its position taken from getOrderValue(true).
        for (Integer statItemId : statItemIds)
        {
            if (reportItems.stream().noneMatch(reportItem -> statItemId.equals(reportItem.getStatItemId())))
            {
                StatItem statItem = dao.getStatItem(statItemId);
                ReportItem reportItem = new ReportItem();
                reportItem.setReportId(reportId);
                reportItem.setType(ReportItemType.STATITEM);
                reportItem.setStatItemId(statItem.getItemId());
                reportItem.setItemName(statItem.getItemName());
                reportItem.setOrderId(getOrderValue(true));

                String itemCode0 = statItem.getItemCode();
                String itemCode = itemCode0;
                // Appends an increasing suffix until the code is free, e.g. "A" taken gives "A1",
                // then "A2". New codes are added to the set, so later items in the same request
                // do not reuse them.
                for (int x = 1; itemCodes.contains(itemCode); itemCode = itemCode0 + x++);
                itemCodes.add(itemCode);
                reportItem.setItemCode(itemCode);

                dao.add(reportItem);
            }
        }
    }

    @Service(url = "/stat/report/selectDepts")
    public String selectDepts()
    {
        return "dept_select.ptl";
    }

    @Service(url = "/stat/report/selectAreas")
    public String selectAreas()
    {
        return "area_select.ptl";
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    @Transactional
    public void addDepts(Integer reportId, Integer[] deptIds) throws Exception
    {
        // Departments already attached to the report are skipped by id; each new ReportDept gets
        // its order from getOrderValue(true) and is saved in the same transaction.
        StatReport report = dao.getReport(reportId);
        List<ReportDept> depts = report.getDepts();
        for (Integer deptId : deptIds)
        {
            if (depts.stream().noneMatch(dept -> dept.getDeptId().equals(deptId)))
            {
                ReportDept reportDept = new ReportDept();
                reportDept.setReportId(reportId);
                reportDept.setDeptId(deptId);
                reportDept.setOrderId(getOrderValue(true));

                dao.add(reportDept);
            }
        }
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    @Transactional
    public void addAreas(Integer reportId, Integer[] deptIds) throws Exception
    {
        // Same pattern as addDepts, except the selected department ids are stored as area ids on
        // ReportArea rows and compared through getAreaId.
        StatReport report = dao.getReport(reportId);
        List<ReportArea> areas = report.getAreas();
        for (Integer deptId : deptIds)
        {
            if (areas.stream().noneMatch(area -> area.getAreaId().equals(deptId)))
            {
                ReportArea reportArea = new ReportArea();
                reportArea.setReportId(reportId);
                reportArea.setAreaId(deptId);
                reportArea.setOrderId(getOrderValue(true));

                dao.add(reportArea);
            }
        }
    }

    /**
     * Built once per instance for the area picker page.
     */
    public AuthDeptTreeModel getAreaTree()
    {
        if (areaTree == null)
        {
            areaTree = new AuthDeptTreeModel();
            // Only level-2 departments are offered as areas, found under the departments above them.
            areaTree.setFilter((DeptInfo deptInfo) -> deptInfo.getLevel() == 2);
            areaTree.setLoadDescendantWithMismatchFilter(true);
        }
        return areaTree;
    }
}
