// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.crud.annotation.Contains;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.In;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.annotation.NotIn;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.util.Expressions;

/**
 * Helpers shared by cruds: sort values and the query conditions made from a crud's fields.
 */
public class CrudUtils
{
    /**
     * Properties every crud has for its own state; they are never conditions.
     */
    private static final Set<String> STATE = new HashSet<String>(Arrays.asList("action", "forward", "pageNo",
            "pageSize", "totalCount", "list", "allList", "orderBy", "readOnly", "log", "keys", "entity", "new$",
            "view", "crudDao", "crudService", "entityType", "keyType", "importor", "joins", "forceLoads", "class",
            "authDeptIds", "queryDeptIds", "topDeptIds", "deptIds"));

    private static final AtomicLong ORDER = new AtomicLong(-1);

    private CrudUtils()
    {
    }

    /**
     * A sort value for a record placed at the first or the last position: values after (or before) the
     * middle of the range, moving away from it each time one is taken.
     *
     * @param length number of digits of the value
     * @param last   true to place the record after the others
     */
    public static Integer getOrderValue(int length, boolean last)
    {
        long half = (long) Math.pow(10, Math.min(Math.max(length, 2), 9)) / 2;
        ORDER.compareAndSet(-1, (System.currentTimeMillis() / 60000L) % (half / 2));
        long step = ORDER.incrementAndGet() % half;
        return (int) (last ? half + step : half - step);
    }

    /**
     * The conditions made from a crud's fields, with the query parameters they use.
     */
    public static class Condition
    {
        private final StringBuilder text = new StringBuilder();

        private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

        void add(String part)
        {
            if (text.length() > 0)
                text.append(" and ");
            text.append(part);
        }

        /**
         * The conditions joined with "and", or null when there is none.
         */
        public String getText()
        {
            return text.length() == 0 ? null : text.toString();
        }

        public Map<String, Object> getParameters()
        {
            return parameters;
        }
    }

    private static boolean hasField(Class<?> type, String name)
    {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field f : c.getDeclaredFields())
            {
                if (f.getName().equals(name))
                    return true;
            }
        }
        return false;
    }

    /**
     * Makes the query conditions of a crud's fields: {@link Like}, {@link Contains} (like %value%),
     * {@link Equals}, {@link In}, {@link NotIn}, {@link Lower} (&gt;=), {@link Upper} (&lt;=, before the next
     * day for a date without time); a writable field without annotation whose name is a property of the
     * entity is an equality (an "in" for several values). {@link NotCondition} fields, fields without
     * a value (null, empty text, no items) and primitive fields without annotation are left out. Paths not
     * starting with the alias or a join alias are prefixed with the alias. Parameters are named "c_field".
     */
    public static Condition getFieldConditions(Object crud, Class<?> entityType, String alias,
                                               Collection<String> joinAliases) throws Exception
    {
        Condition condition = new Condition();
        Class<?> crudClass = BeanUtils.getRealClass(crud.getClass());
        for (PropertyInfo property : BeanUtils.getProperties(crudClass, null))
        {
            String name = property.getName();
            if (!property.isReadable() || property.getAnnotation(NotCondition.class) != null)
                continue;

            Annotation a = annotation(property);
            if (a == null && (STATE.contains(name) || !property.isWritable() || property.getType().isPrimitive()
                    || entityType == null || BeanUtils.getProperty(entityType, name) == null))
                continue;

            Object value;
            try
            {
                value = property.get(crud);
            }
            catch (Exception ex)
            {
                continue;
            }
            int size = Expressions.size(value);
            if (value == null || value instanceof String && ((String) value).trim().isEmpty() || size == 0)
                continue;

            String param = "c_" + name.replace('$', '_');
            String path;
            String op;
            if (a instanceof Like || a instanceof Contains)
            {
                path = a instanceof Like ? ((Like) a).value() : ((Contains) a).value();
                op = " like :";
                value = "%" + value.toString().trim() + "%";
            }
            else if (a instanceof Lower || a instanceof Upper)
            {
                path = bound(a instanceof Lower ? ((Lower) a).column() : ((Upper) a).column(), name, entityType);
                op = a instanceof Lower ? ">=:" : "<=:";
                if (a instanceof Upper && value instanceof Date && isDay((Date) value))
                {
                    op = "<:";
                    Calendar c = Calendar.getInstance();
                    c.setTime((Date) value);
                    c.add(Calendar.DATE, 1);
                    value = new Date(c.getTimeInMillis());
                }
            }
            else if (a instanceof In || a instanceof NotIn || a == null && size > 0)
            {
                path = a instanceof In ? ((In) a).value() : a instanceof NotIn ? ((NotIn) a).value() : "";
                op = a instanceof NotIn ? " not in :" : " in :";
                if (size < 0)
                    op = a instanceof NotIn ? "<>:" : "=:";
            }
            else
            {
                path = a == null ? "" : ((Equals) a).value();
                op = "=:";
            }
            if (path.isEmpty())
                path = name;

            value = convert(value, entityType, path, size >= 0);
            String first = path.split("\\.", 2)[0];
            // a property named as the alias ("secretary.userName" of Secretary secretary) is still a property
            boolean named = first.equals(alias) && path.contains(".") && hasField(entityType, first)
                    && !hasField(entityType, path.split("\\.")[1]);
            if (named || !first.equals(alias) && (joinAliases == null || !joinAliases.contains(first)))
                path = alias + "." + path;
            condition.add(path + op + param);
            condition.parameters.put(param, value);
        }
        return condition;
    }

    /**
     * Copies a posted bean's properties onto the stored one: during a request the properties named by the
     * request's "prefix.name..." parameters, otherwise every property that has a value.
     */
    public static void copyPosted(Object posted, Object stored, String prefix) throws Exception
    {
        Set<String> names = null;
        RequestContext context = RequestContext.getContext();
        if (context != null && context.getRequest() != null)
        {
            names = new HashSet<String>();
            List<String> params = new ArrayList<String>(context.getRequest().getParameterMap().keySet());
            String type = context.getRequest().getContentType();
            if (type != null && type.toLowerCase().startsWith("multipart/"))
            {
                // the fields and chosen files of a multipart form are posted too
                for (javax.servlet.http.Part part : context.getRequest().getParts())
                {
                    if (part.getSubmittedFileName() == null || !part.getSubmittedFileName().isEmpty())
                        params.add(part.getName());
                }
            }
            for (String param : params)
            {
                if (param.startsWith(prefix + "."))
                    names.add(param.substring(prefix.length() + 1).split("[.\\[]", 2)[0]);
            }
        }
        Class<?> type = BeanUtils.getRealClass(posted.getClass());
        for (PropertyInfo from : BeanUtils.getProperties(type, null))
        {
            PropertyInfo to = BeanUtils.getProperty(stored.getClass(), from.getName());
            if (to == null || !from.isReadable() || !to.isWritable())
                continue;
            Object value = from.get(posted);
            // a Null marker the page set before saving (e.g. a photo to delete) is kept as if posted
            if (names != null && !names.contains(from.getName())
                    && !(value != null && net.cyan.commons.util.Null.isNull(value)))
                continue;
            if (value != null || names != null)
                to.set(stored, value);
        }
    }

    private static Annotation annotation(PropertyInfo property)
    {
        for (Class<? extends Annotation> type : Arrays.asList(Like.class, Contains.class, Equals.class, In.class,
                NotIn.class, Lower.class, Upper.class))
        {
            Annotation a = property.getAnnotation(type);
            if (a != null)
                return a;
        }
        return null;
    }

    /**
     * The column of a bound: the given one, else the field's name, else the field's name without a
     * Start/Begin/From/End/To suffix when the entity has that property.
     */
    private static String bound(String column, String field, Class<?> entityType)
    {
        if (!column.isEmpty())
            return column;
        if (entityType == null || BeanUtils.getProperty(entityType, field) != null)
            return field;
        String base = field.replaceAll("(?i)_?(start|begin|from|end|to)$", "");
        return BeanUtils.getProperty(entityType, base) != null ? base : field;
    }

    private static boolean isDay(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0
                && c.get(Calendar.MILLISECOND) == 0;
    }

    /**
     * The value converted to the type of the entity property at the path (each item for several values).
     */
    private static Object convert(Object value, Class<?> entityType, String path, boolean several)
    {
        Class<?> type = entityType;
        for (String name : path.split("\\."))
        {
            PropertyInfo property = type == null ? null : BeanUtils.getProperty(type, name);
            type = property == null ? null : property.getType();
        }
        if (type == null || value instanceof String && ((String) value).startsWith("%") || type.isInstance(value)
                || !DataConvert.isBaseType(type))
            return value;
        try
        {
            if (!several)
                return DataConvert.convertValue(type, value);
            java.util.List<Object> items = new java.util.ArrayList<Object>();
            Iterable<?> source = value instanceof Iterable ? (Iterable<?>) value : Arrays.asList(toArray(value));
            for (Object item : source)
                items.add(DataConvert.convertValue(type, item));
            return items;
        }
        catch (RuntimeException ex)
        {
            return value;
        }
    }

    private static Object[] toArray(Object array)
    {
        Object[] items = new Object[java.lang.reflect.Array.getLength(array)];
        for (int i = 0; i < items.length; i++)
            items[i] = java.lang.reflect.Array.get(array, i);
        return items;
    }
}
