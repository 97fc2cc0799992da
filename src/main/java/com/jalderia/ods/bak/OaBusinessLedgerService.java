/*
 * Builds an Excel file for a ledger export request and stores it in file storage. createExcelFile
 * selects the flow instances that match the export's department, date range and business type. It
 * reads each instance's form data once for each configured ledger field, through buildExportData,
 * to make one row. exportFile then turns the rows into an xls file. The file is uploaded under a
 * path derived from the export id, and the export record is updated with that path. An optional
 * listener is told the export name and row count before the file is written.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.SystemFormContext;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.cyan.commons.file.CommonFileService;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.exporters.ExportUtils;
import net.cyan.crud.view.Column;
import net.cyan.crud.view.ExpressionColumn;
import net.cyan.nest.annotation.Inject;

/**
 * oa业务台账 service
 */
public class OaBusinessLedgerService
{
    @Inject
    private OaBusinessLedgerDao dao;

    /**
     * Optional progress receiver; when it is null, no progress is reported.
     */
    protected OaLedgerProgressInfo listener;

    protected CommonFileService commonFileService;

    public CommonFileService getCommonFileService() throws Exception
    {
        if (commonFileService == null)
        {
            // Created lazily on first use and bound to the "oaLedger" storage name.
            commonFileService = Tools.getCommonFileService("oaLedger");
        }
        return commonFileService;
    }

    //生成excel台账文件
    public void createExcelFile(Integer exportId) throws Exception
    {
        //台账导出实体
        OaBusinessLedgerExport export = dao.getOaBusinessLedgerExport(exportId);

        // Failures past this point are logged and swallowed, so the export record keeps no path or
        // create time. The lookup above is outside the try, so its exceptions still reach the
        // caller.
        try {
            //台账的起止时间  endTime加一天
            Date startTime = export.getStartTime();
            // One day is added so that records created at any time on the end day fall before the
            // exclusive bound. For example, an end date of day D becomes the start of day D+1.
            Date endTime = new Date(DateUtils.addDate(export.getEndTime(), 1).getTime());

            //台账事务类型
            OaBusinessLedger oaBusinessLedger = export.getOaBusinessLedger();
            // With no linked ledger, businessId stays null and is passed as such to the flow
            // query.
            Integer businessId = null;
            if (oaBusinessLedger != null)
            {
                businessId = oaBusinessLedger.getBusinessId();
            }

            //按起止时间、台账事务类型、创建人部门id获取od流程
            List<OdFlowInstance> flowInstanceList = dao.getOdFlowInstanceList(export.getDeptId(), startTime, endTime, businessId);

            //按台账id获取台账明细
            List<OaBusinessLedgerItem> oaBusinessLedgerItemList = dao.getOaBusinessLedgerItemById(export.getLedgerId());

            //结果集
            List<Map<String, String>> exportDataList = new ArrayList<>();

            //流程列表、台账明细 不为空
            if (CollectionUtils.isNotEmpty(flowInstanceList) && CollectionUtils.isNotEmpty(oaBusinessLedgerItemList))
            {
                for (OdFlowInstance flowInstance : flowInstanceList)
                {
                    // An instance is skipped, and yields no row, if it cannot be loaded, has a
                    // blank title or has no form body.
                    SystemFlowInstance systemFlowInstance = (SystemFlowInstance) dao.load(SystemFlowInstance.class, flowInstance.getInstanceId());
                    //流程标题不为空
                    if (!Objects.isNull(systemFlowInstance)
                            && !StringUtils.isBlank(systemFlowInstance.getTitle())
                            && !Null.isNull(systemFlowInstance.getBodyId()))
                    {
                        SystemFormContext formContext = FormApi.getFormContext(systemFlowInstance.getBodyId());
                        exportDataList.add(buildExportData(formContext, oaBusinessLedgerItemList));
                    }
                }
            }

            // Reported before the file is built, with the number of rows that will be written.
            if (listener != null)
                listener.init(export.getExportName(), exportDataList.size());

            //导出excel文件
            InputFile inputFile = exportFile(exportDataList);

            // The path depends only on exportId, so exporting the same request again overwrites
            // the earlier file.
            String path = "/oaBusiness/ledger/" + exportId.toString() + ".xls";
            //上传到指定路径
            getCommonFileService().upload(path, inputFile.getInputable());

            export.setCreateTime(new java.util.Date());
            export.setPath(path);
            dao.update(export);

        }
        catch (Exception e)
        {
            Tools.log(e);
        }

    }

    public InputFile exportFile(List<Map<String, String>> exportDataList) throws IOException
    {
        List<Column> columns = new ArrayList<>();

        //设置表头
        Optional<Map<String, String>> data = exportDataList.stream().findFirst();
        // Headers come from the first row's keys. Every row is built from the same item list, so
        // all rows share those keys. The column order follows HashMap iteration, not item order.
        // An empty list gives a file with no columns.
        data.ifPresent(map -> map.keySet().forEach(key -> columns.add(new ExpressionColumn(key, key))));

        try
        {
            ExportParameters parameters = new ExportParameters("台账记录");
            parameters.setModel(this);

            return ExportUtils.export(exportDataList, columns, parameters, "xls");
        }
        catch (Exception e)
        {
            Tools.log(e);
            throw new RuntimeException(e);
        }

    }

    /**
     * 构建excel每行数据
     */
    public Map<String, String> buildExportData(SystemFormContext formContext, List<OaBusinessLedgerItem> oaBusinessLedgerItemList)
    {
        // Keyed by field name alone, so two items with the same fieldName but different forms fill
        // a single cell, and the last item wins.
        Map<String, String> exportData = new HashMap<>();

        oaBusinessLedgerItemList.stream().forEach(item ->
        {
            Object value = formContext.getFormData().getValue(item.getFieldName());

            // java.sql.Date is tested first because it is also a java.util.Date; each type is
            // formatted by the DateUtils overload for its type.
            if (!Objects.isNull(value) && value instanceof Date)
            {
                value = DateUtils.toString((Date) value);
            }
            else if (!Objects.isNull(value) && value instanceof java.util.Date)
            {
                value = DateUtils.toString((java.util.Date) value);
            }
            // A missing value becomes an empty cell rather than the text "null".
            exportData.put(item.getFieldName(), !Objects.isNull(value) ? String.valueOf(value) : "");
        });

        return exportData;
    }

    public void setListener(OaLedgerProgressInfo progressInfo)
    {
        this.listener = progressInfo;
    }

}
