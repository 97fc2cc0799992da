/*
 * Lists the department rows of one statistics report, each linked to its parent through the field
 * named by getParentField and shown by its department's name.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.crud.SubListCrud;
import com.jalderia.platform.commons.crud.SubListView;

import net.cyan.arachne.annotation.Service;

/**
 * 配置统计报表中的部门crud
 *
 */
@Service(url = "/stat/reportdept")
public class ReportDeptCrud extends SubListCrud<ReportDept, Integer>
{
    private Integer reportId;

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    /**
     * Names the ReportDept field that the sub-list matches against this crud's reportId.
     */
    protected String getParentField()
    {
        return "reportId";
    }

    protected void initListView(SubListView view) throws Exception
    {
        view.addColumn("部门名称", "dept.deptName");
    }
}
