// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.exporters;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.InputFile;
import net.cyan.crud.util.Expressions;
import net.cyan.crud.view.BaseColumn;
import net.cyan.crud.view.Column;
import net.cyan.crud.view.EnumCell;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.ViewRenderer;

/**
 * Writes records to a file (xls and the like) through a list of columns.
 */
public class ExportUtils
{
    private ExportUtils()
    {
    }

    /**
     * Exports the records, one row each, with the given columns, as an Excel 97 workbook (every format is
     * written as xls): a header row of the column titles (a group's columns titled "group child"), then one
     * row per record with the cells' values (numbers as numbers, others as their text). Hidden columns and
     * columns of components (buttons and the like) are left out.
     *
     * @param format file format, for example "xls"
     */
    public static InputFile export(List<?> records, List<? extends Column> columns, ExportParameters parameters,
                                   String format) throws Exception
    {
        List<BaseColumn> leaves = new ArrayList<BaseColumn>();
        List<String> titles = new ArrayList<String>();
        for (Column column : columns)
            ViewRenderer.flatten(column, null, leaves, titles, true);

        Object model = parameters == null ? null : parameters.getModel();
        try (Workbook workbook = new HSSFWorkbook())
        {
            Sheet sheet = workbook.createSheet("sheet1");
            CellStyle bold = workbook.createCellStyle();
            Font font = workbook.createFont();
            font.setBold(true);
            bold.setFont(font);

            Row header = sheet.createRow(0);
            for (int i = 0; i < titles.size(); i++)
            {
                Cell cell = header.createCell(i);
                cell.setCellValue(titles.get(i) == null ? "" : titles.get(i));
                cell.setCellStyle(bold);
            }

            int r = 1;
            for (Object record : records == null ? new ArrayList<Object>() : records)
            {
                Row row = sheet.createRow(r++);
                for (int i = 0; i < leaves.size(); i++)
                {
                    Object value = value(leaves.get(i), record, model);
                    Cell cell = row.createCell(i);
                    if (value instanceof Number)
                        cell.setCellValue(((Number) value).doubleValue());
                    else if (value != null)
                        cell.setCellValue(value instanceof Date ? DataConvert.toString(value) : value.toString());
                }
            }
            for (int i = 0; i < titles.size(); i++)
                sheet.setColumnWidth(i, 20 * 256);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            workbook.write(out);
            String name = parameters == null || parameters.getFileName() == null ? "export" : parameters.getFileName();
            return new InputFile(out.toByteArray(), name.endsWith(".xls") ? name : name + ".xls",
                    "application/vnd.ms-excel");
        }
    }

    private static Object value(BaseColumn column, Object record, Object model)
    {
        try
        {
            Object cell = column.getCell();
            if (cell instanceof FieldCell && ((FieldCell<?>) cell).getFormat() == null
                    && ((FieldCell<?>) cell).getUnit() == null)
            {
                // evaluated with the crud, as the list's cells are (an expression may call crud$)
                Object value = cell instanceof EnumCell ? ((FieldCell<?>) cell).getValue(record)
                        : Expressions.eval(((FieldCell<?>) cell).getField(), record,
                        Collections.singletonMap("crud$", model));
                return value instanceof Number ? value : value == null ? null : DataConvert.toString(value);
            }
            String html = ViewRenderer.cell(column, record, model, null);
            return ViewRenderer.text(html);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
