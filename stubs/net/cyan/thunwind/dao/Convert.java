// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts query values to the types the callers ask for, and query rows to maps and beans.
 */
final class Convert
{
    private Convert()
    {
    }

    /**
     * A row of column values whose names are found regardless of case.
     */
    static final class Row extends LinkedHashMap<String, Object>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Object get(Object key)
        {
            // Unlike a plain LinkedHashMap, a key that is absent falls back to the first entry
            // whose name matches it regardless of case. A key that is present with a null value
            // returns null without that search.
            Object value = super.get(key);
            if (value == null && key instanceof String && !super.containsKey(key))
            {
                for (Map.Entry<String, Object> e : entrySet())
                {
                    if (e.getKey().equalsIgnoreCase((String) key))
                        return e.getValue();
                }
            }
            return value;
        }

        @Override
        public boolean containsKey(Object key)
        {
            // Unlike a plain LinkedHashMap, containsKey also matches names regardless of case. The
            // stored names keep the case they were put with, so "ID" and "id" put separately stay
            // two entries.
            if (super.containsKey(key))
                return true;
            for (String k : keySet())
            {
                if (key instanceof String && k.equalsIgnoreCase((String) key))
                    return true;
            }
            return false;
        }
    }

    static boolean isSimple(Class<?> type)
    {
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class ||
                type == Boolean.class || type == Character.class || java.util.Date.class.isAssignableFrom(type) ||
                type.isEnum() || type == char[].class || type == byte[].class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Class<?> type) throws Exception
    {
        if (value instanceof Object[] && ((Object[]) value).length == 1 && !type.isArray())
            value = ((Object[]) value)[0];
        if (value instanceof Clob)
            value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
        if (value == null || type == Object.class || type == void.class)
            return value == null && type.isPrimitive() ? primitiveDefault(type) : value;
        if (type.isPrimitive())
            type = wrapper(type);
        if (type.isInstance(value))
            return value;
        if (type == String.class)
            return value instanceof char[] ? new String((char[]) value) : value.toString();
        if (type == char[].class)
            return value.toString().toCharArray();
        if (type == Boolean.class)
            return value instanceof Number ? ((Number) value).intValue() != 0 :
                    "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
        if (value instanceof Boolean)
            value = (Boolean) value ? 1 : 0;
        if (type.isEnum())
        {
            if (value instanceof Number)
                return type.getEnumConstants()[((Number) value).intValue()];
            return Enum.valueOf((Class<Enum>) type, value.toString());
        }
        if (Number.class.isAssignableFrom(type))
        {
            Number n = value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
            if (type == Integer.class)
                return n.intValue();
            if (type == Long.class)
                return n.longValue();
            if (type == Double.class)
                return n.doubleValue();
            if (type == Float.class)
                return n.floatValue();
            if (type == Short.class)
                return n.shortValue();
            if (type == Byte.class)
                return n.byteValue();
            if (type == BigDecimal.class)
                return new BigDecimal(n.toString());
            if (type == BigInteger.class)
                return new BigDecimal(n.toString()).toBigInteger();
        }
        if (type == java.util.Date.class && value instanceof java.time.temporal.TemporalAccessor)
            return java.sql.Timestamp.valueOf(java.time.LocalDateTime.from((java.time.temporal.TemporalAccessor) value));
        if (value instanceof Map && !isSimple(type))
            return toBean(type, (Map<String, Object>) value);
        throw new IllegalArgumentException("cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    private static Object primitiveDefault(Class<?> type)
    {
        if (type == boolean.class)
            return false;
        if (type == char.class)
            return '\0';
        return convert0(type);
    }

    private static Object convert0(Class<?> type)
    {
        try
        {
            return convert(0, type);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    static Class<?> wrapper(Class<?> type)
    {
        if (type == int.class)
            return Integer.class;
        if (type == long.class)
            return Long.class;
        if (type == boolean.class)
            return Boolean.class;
        if (type == double.class)
            return Double.class;
        if (type == float.class)
            return Float.class;
        if (type == short.class)
            return Short.class;
        if (type == byte.class)
            return Byte.class;
        return type == char.class ? Character.class : type;
    }

    /**
     * A new bean of the class with the fields named as the map keys (regardless of case) set.
     */
    static Object toBean(Class<?> type, Map<String, Object> values) throws Exception
    {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        Row row = new Row();
        row.putAll(values);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !row.containsKey(f.getName()))
                    continue;
                f.setAccessible(true);
                f.set(bean, convert(row.get(f.getName()), f.getType()));
            }
        }
        return bean;
    }
}
