// The previews of a report's row in the report list (ReportCrud): its statistics by department and by area.
function previewDepts(reportId)
{
    System.openPage("/stat/report/stat_dept?reportId=" + reportId);
}

function previewAreas(reportId)
{
    System.openPage("/stat/report/stat_area?reportId=" + reportId);
}
