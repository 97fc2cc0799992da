// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Filter;
import net.cyan.commons.util.PropertyInfo;

/**
 * Writes Java values as JSON text into an internal buffer ({@link #toString()} gives it). Beans are
 * written by their readable properties, optionally chosen by a filter.
 */
public class JsonSerializer
{
    /**
     * A value written as script code, not as a string.
     */
    public interface Script
    {
    }

    /**
     * Script code given as text.
     */
    public static class BaseScript implements Script
    {
        private final String script;

        public BaseScript(String script)
        {
            this.script = script;
        }

        @Override
        public String toString()
        {
            return script;
        }
    }

    private final StringBuilder buffer = new StringBuilder();

    private final Filter<PropertyInfo> filter;

    private boolean formated;

    private boolean serializeNull = true;

    private int depth;

    public JsonSerializer()
    {
        this(null);
    }

    public JsonSerializer(Filter<PropertyInfo> filter)
    {
        this.filter = filter;
    }

    /**
     * Whether to write line breaks and indentation.
     */
    public void setFormated(boolean formated)
    {
        this.formated = formated;
    }

    /**
     * Whether bean properties and map entries with null values are written.
     */
    public void setSerializeNull(boolean serializeNull)
    {
        this.serializeNull = serializeNull;
    }

    public void clear()
    {
        buffer.setLength(0);
        depth = 0;
    }

    public JsonSerializer serialize(Object value) throws Exception
    {
        write(value);
        return this;
    }

    @Override
    public String toString()
    {
        return buffer.toString();
    }

    private void newLine()
    {
        if (formated)
        {
            buffer.append('\n');
            for (int i = 0; i < depth; i++)
                buffer.append("    ");
        }
    }

    private void write(Object value) throws Exception
    {
        if (value == null)
            buffer.append("null");
        else if (value instanceof Script)
            buffer.append(value);
        else if (value instanceof String || value instanceof Character)
            writeString(value.toString());
        else if (value instanceof Boolean || value instanceof Number)
            buffer.append(value);
        else if (value instanceof Date)
            writeString(DataConvert.toString(value));
        else if (value instanceof Enum)
            writeString(((Enum<?>) value).name());
        else if (value instanceof Map)
            writeMap((Map<?, ?>) value);
        else if (value instanceof Collection)
            writeArray(((Collection<?>) value).toArray());
        else if (value.getClass().isArray())
        {
            Object[] items = new Object[Array.getLength(value)];
            for (int i = 0; i < items.length; i++)
                items[i] = Array.get(value, i);
            writeArray(items);
        }
        else
            writeBean(value);
    }

    private void writeArray(Object[] items) throws Exception
    {
        buffer.append('[');
        depth++;
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0)
                buffer.append(',');
            newLine();
            write(items[i]);
        }
        depth--;
        if (items.length > 0)
            newLine();
        buffer.append(']');
    }

    private void writeMap(Map<?, ?> map) throws Exception
    {
        buffer.append('{');
        depth++;
        boolean first = true;
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            if (entry.getValue() == null && !serializeNull)
                continue;
            first = writeMember(first, String.valueOf(entry.getKey()), entry.getValue());
        }
        depth--;
        if (!first)
            newLine();
        buffer.append('}');
    }

    private void writeBean(Object bean) throws Exception
    {
        buffer.append('{');
        depth++;
        boolean first = true;
        for (PropertyInfo property : BeanUtils.getProperties(BeanUtils.getRealClass(bean.getClass()), filter))
        {
            if (!property.isReadable())
                continue;
            Object value = property.get(bean);
            if (value == null && !serializeNull)
                continue;
            first = writeMember(first, property.getName(), value);
        }
        depth--;
        if (!first)
            newLine();
        buffer.append('}');
    }

    private boolean writeMember(boolean first, String name, Object value) throws Exception
    {
        if (!first)
            buffer.append(',');
        newLine();
        writeString(name);
        buffer.append(formated ? ": " : ":");
        write(value);
        return false;
    }

    private void writeString(String s)
    {
        buffer.append('"');
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '"':
                    buffer.append("\\\"");
                    break;
                case '\\':
                    buffer.append("\\\\");
                    break;
                case '\n':
                    buffer.append("\\n");
                    break;
                case '\r':
                    buffer.append("\\r");
                    break;
                case '\t':
                    buffer.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029')
                        buffer.append(String.format("\\u%04x", (int) c));
                    else
                        buffer.append(c);
            }
        }
        buffer.append('"');
    }
}
