// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.importers;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import net.cyan.arachne.PageConfig;
import net.cyan.arachne.RequestContext;
import net.cyan.commons.transaction.TransactionMode;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.MessageException;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.validate.ValidateException;
import net.cyan.crud.Crud;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * Imports rows of a file as entities of type T (keyed by K), mapping column titles to fields.
 */
public class CrudEntityImportor<T, K>
{
    private final Map<String, String> columnMap = new LinkedHashMap<String, String>();

    /**
     * Maps the column with the given title to an entity field.
     */
    public void addColumnMap(String title, String field)
    {
        columnMap.put(title, field);
    }

    /**
     * Saves one imported entity; subclasses override it to adjust the entity first. The crud page that imports
     * saves it as a new record of its own (its save, with its insert hooks); without one it is saved as it is.
     */
    protected void save(T entity, DataRecord record) throws Exception
    {
        RequestContext context = RequestContext.getContext();
        Object crud = context == null ? null : context.getPage();
        Method save = method(crud, "save");
        Object type = method(crud, "getEntityType") == null ? null : method(crud, "getEntityType").invoke(crud);
        if (crud instanceof Crud && save != null && type instanceof Class && ((Class<?>) type).isInstance(entity))
        {
            try
            {
                if (method(crud, "setNew$", boolean.class) != null)
                    method(crud, "setNew$", boolean.class).invoke(crud, true);
                method(crud, "setEntity", Object.class).invoke(crud, entity);
                save.invoke(crud);
            }
            catch (InvocationTargetException ex)
            {
                throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
            }
            return;
        }
        new GeneralDao()
        {
        }.save(entity);
    }

    private static Method method(Object bean, String name, Class<?>... types)
    {
        try
        {
            return bean == null ? null : bean.getClass().getMethod(name, types);
        }
        catch (NoSuchMethodException ex)
        {
            return null;
        }
    }

    /**
     * Reads the first sheet of an .xls or .xlsx file: the first row holds the column titles, each
     * following row that is not empty becomes an entity made by the factory with its mapped columns
     * set, and is saved. Returns the number of rows saved; a sheet with none of the mapped columns
     * is refused. A row that breaks the entity's rules (as a save checks them) is not saved: after the
     * others are, the import is refused with each such row's number and words.
     */
    public int importFile(InputFile file, Callable<T> factory) throws Exception
    {
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in))
        {
            Sheet sheet = workbook.getNumberOfSheets() == 0 ? null : workbook.getSheetAt(0);
            Row header = sheet == null ? null : sheet.getRow(sheet.getFirstRowNum());
            Map<Integer, String> fields = new LinkedHashMap<Integer, String>();
            if (header != null)
            {
                for (Cell cell : header)
                {
                    String field = columnMap.get(text(cell));
                    if (field != null)
                        fields.put(cell.getColumnIndex(), field);
                }
            }
            if (fields.isEmpty())
                throw new MessageException("文件中没有可导入的列：" + String.join("、", columnMap.keySet()));

            // the rows are saved in a transaction of their own, so that they stay when refused rows are told
            Object page = RequestContext.getContext() == null ? null : RequestContext.getContext().getPage();
            List<String> refused = new ArrayList<String>();
            PersistenceManager manager = PersistenceManager.getManager("");
            int saved = manager.transaction(TransactionMode.not_supported, () -> manager.transaction(
                    TransactionMode.required, () ->
            {
                int count = 0;
                for (int i = header.getRowNum() + 1; i <= sheet.getLastRowNum(); i++)
                {
                    Row row = sheet.getRow(i);
                    List<String> values = new ArrayList<String>();
                    for (Integer column : fields.keySet())
                        values.add(row == null ? "" : text(row.getCell(column)));
                    if (values.stream().allMatch(String::isEmpty))
                        continue;

                    T entity = factory.call();
                    int n = 0;
                    for (String field : fields.values())
                    {
                        String value = values.get(n++);
                        PropertyInfo property = BeanUtils.getProperty(entity.getClass(), field);
                        if (property != null && !value.isEmpty())
                            BeanUtils.setValue(entity, field, DataConvert.convertValue(property.getType(), value));
                    }
                    try
                    {
                        PageConfig.getValidator().validate(entity, "entity", page, false);
                    }
                    catch (ValidateException ex)
                    {
                        refused.add("第" + (i + 1) + "行：" + PageConfig.getValidator().getMessage(ex));
                        continue;
                    }
                    save(entity, new DataRecord());
                    count++;
                }
                return count;
            }));
            if (!refused.isEmpty())
                throw new MessageException("导入 " + saved + " 条记录，未导入：" + String.join("；", refused));
            return saved;
        }
    }

    /**
     * A cell's text: whole numbers without a decimal part, dates as yyyy-MM-dd HH:mm:ss.
     */
    private static String text(Cell cell)
    {
        if (cell == null)
            return "";
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        if (type == CellType.NUMERIC)
        {
            if (DateUtil.isCellDateFormatted(cell))
                return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cell.getDateCellValue());
            double d = cell.getNumericCellValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
        }
        if (type == CellType.BOOLEAN)
            return String.valueOf(cell.getBooleanCellValue());
        if (type == CellType.STRING)
            return cell.getStringCellValue().trim();
        return "";
    }
}
