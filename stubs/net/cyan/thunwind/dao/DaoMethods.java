// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.dao;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.annotation.SQL;
import net.cyan.thunwind.annotation.SQLUpdate;

/**
 * Runs the abstract methods of the DAOs by their annotations: {@link OQL}, {@link OQLUpdate}, {@link SQL},
 * {@link SQLUpdate}, {@link LoadByKey} and {@link GetByField}; the result is converted to the return type (a
 * list, a set, an array, the first row, a number, a boolean that is true for a count above 0).
 */
public final class DaoMethods
{
    private static final Pattern LIST_TEMPLATE = Pattern.compile("\\$this\\.(\\d+)\\{([^}]*)\\}");

    private static final Pattern ARG_TEMPLATE = Pattern.compile("@this\\.(\\d+)");

    private DaoMethods()
    {
    }

    public static Object invoke(GeneralDao dao, Method method, Object[] args) throws Exception
    {
        Type returnType = method.getGenericReturnType();
        Class<?> raw = method.getReturnType();
        boolean many = Collection.class.isAssignableFrom(raw) || raw.isArray() && raw != byte[].class &&
                raw != char[].class;
        Class<?> element = element(returnType);
        OQL oql = method.getAnnotation(OQL.class);
        if (oql != null)
            return result(dao.hqlList(oql.value(), element, !many, args), raw, element);
        OQLUpdate oqlUpdate = method.getAnnotation(OQLUpdate.class);
        if (oqlUpdate != null)
            return Convert.convert(dao.executeOql(oqlUpdate.value(), args), raw);
        SQL sql = method.getAnnotation(SQL.class);
        if (sql != null)
        {
            Class<?> rowType = raw.isArray() ? Object.class : element;
            return result(dao.sqlList(template(sql.value(), args), rowType, !many || raw.isArray(), args), raw, element);
        }
        SQLUpdate sqlUpdate = method.getAnnotation(SQLUpdate.class);
        if (sqlUpdate != null)
            return Convert.convert(dao.executeSql(template(sqlUpdate.value(), args), args), raw);
        if (method.isAnnotationPresent(LoadByKey.class))
            return dao.get(element, args);
        GetByField byField = method.getAnnotation(GetByField.class);
        if (byField != null)
        {
            StringBuilder q = new StringBuilder("select e from ").append(element.getName()).append(" e");
            String[] fields = byField.value();
            for (int i = 0; i < fields.length; i++)
            {
                q.append(i == 0 ? " where " : " and ").append("e.").append(fields[i])
                        .append(args[i] == null ? " is null" : "=:" + (i + 1));
            }
            return result(dao.hqlList(q.toString(), element, !many, args), raw, element);
        }
        throw new AbstractMethodError("no query annotation on " + method);
    }

    /**
     * Expands "@this.N" into argument N and "$this.N{text}" into the text once for each item of argument N,
     * "@" in the text standing for the item.
     */
    private static String template(String text, Object[] args)
    {
        Matcher m = LIST_TEMPLATE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            StringBuilder repeated = new StringBuilder();
            Object value = args[Integer.parseInt(m.group(1)) - 1];
            if (value instanceof Collection)
            {
                // a leading "," separates the items ("DEPTID,$this.4{,sum(`@`)}" gives "DEPTID,sum(A),sum(B)")
                boolean separated = m.group(2).startsWith(",");
                for (Object item : (Collection<?>) value)
                {
                    String part = m.group(2).replace("@", String.valueOf(item));
                    repeated.append(separated && repeated.length() == 0 ? part.substring(1) : part);
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(repeated.toString()));
        }
        m.appendTail(sb);
        String s = sb.toString();
        if (s.startsWith("select ,"))
            s = "select " + s.substring(8);
        s = s.replace("select ,", "select ").replace("`", "");
        m = ARG_TEMPLATE.matcher(s);
        sb = new StringBuffer();
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(args[Integer.parseInt(m.group(1)) - 1])));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The element class of a collection or array type, the type itself otherwise.
     */
    private static Class<?> element(Type type)
    {
        if (type instanceof ParameterizedType)
        {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (Collection.class.isAssignableFrom(raw))
                return arg instanceof Class ? (Class<?>) arg :
                        arg instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) arg).getRawType() : Object.class;
            return raw;
        }
        Class<?> c = (Class<?>) type;
        if (c.isArray() && c != byte[].class && c != char[].class)
            return c.getComponentType();
        return Collection.class.isAssignableFrom(c) ? Object.class : c;
    }

    private static Object result(List<Object> rows, Class<?> raw, Class<?> element) throws Exception
    {
        if (Collection.class.isAssignableFrom(raw))
        {
            Collection<Object> c = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
            for (Object row : rows)
                c.add(Convert.convert(row, element));
            return c;
        }
        if (raw.isArray() && raw != byte[].class && raw != char[].class)
        {
            List<Object> items = rows;
            if (rows.size() == 1 && rows.get(0) instanceof Object[])
                items = java.util.Arrays.asList((Object[]) rows.get(0));
            Object array = Array.newInstance(element, items.size());
            for (int i = 0; i < items.size(); i++)
                Array.set(array, i, Convert.convert(items.get(i), element));
            return array;
        }
        if (raw == void.class)
            return null;
        Object first = rows.isEmpty() ? null : rows.get(0);
        if ((raw == boolean.class || raw == Boolean.class) && first instanceof Number)
            return ((Number) first).longValue() > 0;
        return Convert.convert(first, raw);
    }
}
