/*
 * Turns a list of backed-up documents into one spreadsheet inside a zip archive. zipList picks a
 * catalogue title and a column set by document type, exports the records to xls through
 * ExportUtils, and adds the result to the given archive under the title's name. The injected DAO
 * is exposed through getDao.
 */
package com.jalderia.ods.bak;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.ext.CompressUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.exporters.ExportUtils;
import net.cyan.crud.view.Column;
import net.cyan.crud.view.ExpressionColumn;
import net.cyan.nest.annotation.Inject;

/**
 * 部门公文备份
 */
public class OdDeptBakService extends OdBakService
{
    @Inject
    private OdDeptBakDao dao;

    public OdDeptBakDao getDao()
    {
        return dao;
    }

    /**
     * 把备份的公文目录写成excel文件放入zip
     *
     * @param records 发文时为OdDeptBakSendDto列表，收文时为Receive列表
     * @param zip     zip文件
     * @param type    公文类型
     * @throws Exception 生成excel出错
     */
    public void zipList(List<?> records, CompressUtils.Compress zip, OdDeptBakType type) throws Exception
    {
        // Each column pairs a header with an expression evaluated against each record, so the
        // record list has to match the type: dispatch DTOs for SEND, receives otherwise.
        List<Column> columns = new ArrayList<Column>();
        String name;
        // Only SEND takes the dispatch columns; RECEIVE and a null type both fall through to the
        // receive columns.
        if (type == OdDeptBakType.SEND)
        {
            name = "发文目录";
            columns.add(new ExpressionColumn("标题", "document.title"));
            columns.add(new ExpressionColumn("文号", "document.sendNumber"));
            columns.add(new ExpressionColumn("拟稿部门", "createDept.deptName"));
            columns.add(new ExpressionColumn("拟稿人", "creatorName"));
            columns.add(new ExpressionColumn("签发", "signs"));
            columns.add(new ExpressionColumn("主送", "shortMainReceivers"));
            columns.add(new ExpressionColumn("发文时间", "sendTime"));
        }
        else
        {
            name = "收文目录";
            columns.add(new ExpressionColumn("标题", "receiveBase.document.title"));
            columns.add(new ExpressionColumn("文号", "receiveBase.sendNumber"));
            columns.add(new ExpressionColumn("来文单位", "receiveBase.sourceDeptName"));
            columns.add(new ExpressionColumn("收文编号", "serial"));
            columns.add(new ExpressionColumn("来文时间", "receiveBase.sendTime"));
            columns.add(new ExpressionColumn("状态", "receiveBase.state"));
        }

        ExportParameters parameters = new ExportParameters(name);
        parameters.setModel(this);
        InputFile file = ExportUtils.export(records, columns, parameters, "xls");

        // The entry is named after the catalogue title, e.g. 发文目录.xls for SEND and 收文目录.xls
        // otherwise.
        zip.addFile(name + ".xls", file.getInputStream());
    }
}
