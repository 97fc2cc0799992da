// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between the simple value types: strings, numbers, booleans, dates and enums.
 */
public class DataConvert
{
    /**
     * Converts the value to the given class; null and empty strings give null (false/0 for
     * primitives).
     */
    @SuppressWarnings("unchecked")
    public static <T> T convertType(Class<T> type, Object value)
    {
        return (T) convertValue(type, value);
    }

    /**
     * Converts the value to the class a type stands for.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convertValue(Type type, Object value)
    {
        Class<?> c = BeanUtils.toClass(type);
        if (c.isPrimitive())
        {
            if (value == null || "".equals(value))
                return c == boolean.class ? Boolean.FALSE : convertValue(wrapper(c), 0);
            return convertValue(wrapper(c), value);
        }
        if (value == null || c.isInstance(value))
            return value;
        if (value instanceof String && ((String) value).isEmpty() && c != String.class)
            return null;

        if (c == String.class)
            return toString(value);
        if (c == Boolean.class)
            return toBoolean(value);
        if (Number.class.isAssignableFrom(c))
            return toNumber(c, value);
        if (c == Character.class)
            return value.toString().charAt(0);
        if (Date.class.isAssignableFrom(c))
            return toDate(c, value);
        if (c.isEnum())
        {
            if (value instanceof Number)
                return getEnumValue((Class) c, value);
            return convertEnum((Class) c, value.toString());
        }

        throw new IllegalArgumentException("cannot convert " + value.getClass().getName() + " to " + c.getName());
    }

    private static Class<?> wrapper(Class<?> c)
    {
        if (c == int.class)
            return Integer.class;
        if (c == long.class)
            return Long.class;
        if (c == double.class)
            return Double.class;
        if (c == float.class)
            return Float.class;
        if (c == short.class)
            return Short.class;
        if (c == byte.class)
            return Byte.class;
        if (c == char.class)
            return Character.class;
        if (c == boolean.class)
            return Boolean.class;
        return c;
    }

    private static Object toNumber(Class<?> c, Object value)
    {
        if (value instanceof Boolean)
            value = (Boolean) value ? 1 : 0;
        if (value instanceof Date)
            value = ((Date) value).getTime();
        if (value instanceof Enum)
            value = ((Enum<?>) value).ordinal();

        BigDecimal d = value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
        if (c == Integer.class)
            return d.intValue();
        if (c == Long.class)
            return d.longValue();
        if (c == Double.class)
            return d.doubleValue();
        if (c == Float.class)
            return d.floatValue();
        if (c == Short.class)
            return d.shortValue();
        if (c == Byte.class)
            return d.byteValue();
        if (c == BigInteger.class)
            return d.toBigInteger();
        return d;
    }

    private static Object toDate(Class<?> c, Object value)
    {
        long time;
        if (value instanceof Date)
            time = ((Date) value).getTime();
        else if (value instanceof Number)
            time = ((Number) value).longValue();
        else
        {
            Date date = DateUtils.toDate(value.toString());
            if (date == null)
                throw new IllegalArgumentException("not a date: " + value);
            time = date.getTime();
        }

        if (c == java.sql.Date.class)
            return new java.sql.Date(time);
        if (c == java.sql.Timestamp.class)
            return new java.sql.Timestamp(time);
        if (c == java.sql.Time.class)
            return new java.sql.Time(time);
        return new Date(time);
    }

    public static boolean toBoolean(Object value)
    {
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;

        String s = value.toString().trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s);
    }

    /**
     * The text form of a value: dates as yyyy-MM-dd HH:mm:ss (yyyy-MM-dd for SQL dates), enums by
     * their display string, null as "" (callers trim the text of a missing spreadsheet cell).
     */
    public static String toString(Object value)
    {
        if (value == null)
            return "";
        if (value instanceof java.sql.Date)
            return DateUtils.toString((Date) value, "yyyy-MM-dd");
        if (value instanceof Date)
            return DateUtils.toString((Date) value);
        if (value instanceof Enum)
            return getEnumString(value);
        if (value instanceof char[])
            return new String((char[]) value);

        return value.toString();
    }

    /**
     * The string stored for a value (enum name, number, date text); null gives an empty string.
     */
    public static String getValueString(Object value)
    {
        if (value == null)
            return "";
        if (value instanceof Enum)
            return ((Enum<?>) value).name();

        return toString(value);
    }

    /**
     * The display string of an enum constant: its word in the application's words (key "enum class.constant"),
     * else its toString; other values by {@link #toString(Object)}.
     */
    public static String getEnumString(Object value)
    {
        if (!(value instanceof Enum))
            return toString(value);
        Enum<?> e = (Enum<?>) value;
        return net.cyan.commons.util.language.Language.getLanguage().getWord(e.getDeclaringClass().getName() + "."
                + e.name(), e.toString());
    }

    /**
     * The constant at the given ordinal, or the one whose name is the given text.
     */
    public static <E extends Enum<E>> E getEnumValue(Class<E> type, Object value)
    {
        if (value == null)
            return null;
        if (value instanceof Number)
            return type.getEnumConstants()[((Number) value).intValue()];

        String s = value.toString();
        if (s.matches("\\d+"))
            return type.getEnumConstants()[Integer.parseInt(s)];
        return convertEnum(type, s);
    }

    /**
     * The constant whose name, or else toString or display string, is the given text.
     */
    public static <E extends Enum<E>> E convertEnum(Class<E> type, String s)
    {
        if (s == null || s.isEmpty())
            return null;

        for (E e : type.getEnumConstants())
        {
            if (e.name().equals(s))
                return e;
        }
        for (E e : type.getEnumConstants())
        {
            if (s.equals(e.toString()) || s.equals(getEnumString(e)))
                return e;
        }

        throw new IllegalArgumentException("no constant " + s + " in " + type.getName());
    }

    /**
     * Formats a number with a DecimalFormat pattern, or a date with a SimpleDateFormat pattern; the pattern
     * "bytesize" shows a number of bytes in B, KB, MB or GB.
     */
    public static String format(Object value, String pattern)
    {
        if (value == null)
            return null;
        if (value instanceof Date)
            return new SimpleDateFormat(pattern).format((Date) value);
        if ("bytesize".equals(pattern))
        {
            double size = ((Number) value).doubleValue();
            int unit = 0;
            for (; size >= 1024 && unit < 3; unit++)
                size /= 1024;
            return new DecimalFormat(unit == 0 ? "0" : "0.##").format(size) + new String[]{"B", "KB", "MB", "GB"}[unit];
        }

        return new DecimalFormat(pattern).format(value);
    }

    /**
     * True for primitives, their wrappers, strings, numbers, dates and enums.
     */
    public static boolean isBaseType(Class<?> c)
    {
        return c.isPrimitive() || c == String.class || c == Boolean.class || c == Character.class
                || Number.class.isAssignableFrom(c) || Date.class.isAssignableFrom(c) || c.isEnum();
    }
}
