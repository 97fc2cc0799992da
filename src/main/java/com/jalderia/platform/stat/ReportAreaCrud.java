/*
 * CRUD service at /stat/reportarea for the ReportArea rows of one report, run as a sub-list of
 * that report. getParentField names reportId as the field linking each row to its parent, and the
 * list shows each area's department name.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.crud.SubListCrud;
import com.jalderia.platform.commons.crud.SubListView;

import net.cyan.arachne.annotation.Service;

/**
 * 统计报表的地区
 *
 */
@Service(url = "/stat/reportarea")
public class ReportAreaCrud extends SubListCrud<ReportArea, Integer>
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

    protected String getParentField()
    {
        return "reportId";
    }

    protected void initListView(SubListView view) throws Exception
    {
        // The column reads the department name through the area relation.
        view.addColumn("地区名称", "area.deptName");
    }
}
