// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

import net.cyan.commons.util.DataConvert;
import net.cyan.crud.util.Expressions;

/**
 * A cell that shows a field (or an expression) of records of type T, optionally formatted.
 */
public class FieldCell<T> extends BaseSimpleCell
{
    private final String field;

    private String format;

    private String unit;

    private boolean orderable = true;

    private String orderField;

    public FieldCell(String field)
    {
        this.field = field;
    }

    public FieldCell(String field, String format)
    {
        this.field = field;
        this.format = format;
    }

    public String getField()
    {
        return field;
    }

    public String getFormat()
    {
        return format;
    }

    public FieldCell<T> setFormat(String format)
    {
        this.format = format;
        return this;
    }

    public String getUnit()
    {
        return unit;
    }

    /**
     * A unit written after the value.
     */
    public FieldCell<T> setUnit(String unit)
    {
        this.unit = unit;
        return this;
    }

    public boolean isOrderable()
    {
        return orderable;
    }

    public FieldCell<T> setOrderable(boolean orderable)
    {
        this.orderable = orderable;
        return this;
    }

    /**
     * The field sorted on, when it is not the shown field.
     */
    public String getOrderField()
    {
        return orderField;
    }

    public FieldCell<T> setOrderField(String orderField)
    {
        this.orderField = orderField;
        return this;
    }

    /**
     * Evaluates the field expression on the record.
     */
    @Override
    public Object getValue(Object record) throws Exception
    {
        return Expressions.eval(field, record, null);
    }

    /**
     * The value's text, formatted with the format (a date or number pattern) and followed by the unit.
     */
    @Override
    public String display(Object record) throws Exception
    {
        Object value = getValue(record);
        if (value == null)
            return "";
        String text = format != null && (value instanceof java.util.Date || value instanceof Number)
                ? DataConvert.format(value, format) : DataConvert.toString(value);
        return unit == null ? text : text + unit;
    }
}
